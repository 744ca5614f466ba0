package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.ArrayList;

/**
 * Lists the clients to share or unshare (QUERY, reply in responseData) or updates the clients
 * in requestData (UPDATE); both hold ClientRecord, mode selects sharing or unsharing.
 */
public class ClientShareRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
    public static final ApiCall UPDATE = new ApiCall("UPDATE", 2);

    public long mode;
    public ArrayList requestData = new ArrayList();
    public ArrayList responseData = new ArrayList();
}
