package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The grid nodes a client reports from; NODE_LIST fills entries with NodeEntry. timestamp is the
 * client's last registration time.
 */
public class NodeListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall NODE_LIST = new ApiCall("NODE_LIST", 1);

    public long timestamp;
}
