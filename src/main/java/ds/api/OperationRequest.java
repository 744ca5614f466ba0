package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * A session on a vCenter through a VDR (firstId = VDR, secondId = server, name = node): OPEN,
 * GET_DATA_MAP, GET_NODES and GET_HOSTS fill results with DataMapNode, CLOSE ends it. thirdId and
 * message come back in the reply.
 */
public class OperationRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall OPEN = new ApiCall("OPEN", 1);
    public static final ApiCall GET_DATA_MAP = new ApiCall("GET_DATA_MAP", 2);
    public static final ApiCall GET_NODES = new ApiCall("GET_NODES", 3);
    public static final ApiCall GET_HOSTS = new ApiCall("GET_HOSTS", 4);
    public static final ApiCall CLOSE = new ApiCall("CLOSE", 5);

    public long firstId;
    public long secondId;
    public long thirdId;
    public String name = "";
    public String message = "";
}
