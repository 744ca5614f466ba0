package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks what client clientId reported about itself on node nodeId (CLIENT_INFO); the reply's
 * entries are ClientInfoItem.
 */
public class ClientInfoRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall CLIENT_INFO = new ApiCall("CLIENT_INFO", 1);

    public String clientId = "";
    public long nodeId;
}
