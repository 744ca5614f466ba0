package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks for the tool record of a client's storage; the reply's items are ToolRecord.
 */
public class ClientStorageQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY_TYPE = new ApiCall("QUERY_TYPE", 1);

    public long storageId;
}
