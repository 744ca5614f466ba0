package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The node list of a client; CLIENT_INFO_LIST fills entries with ClientInfoEntry.
 */
public class NodeList extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall CLIENT_INFO_LIST = new ApiCall("CLIENT_INFO_LIST", 1);
}
