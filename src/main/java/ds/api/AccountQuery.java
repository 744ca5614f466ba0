package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks for the account record of client clientNo; the reply's items are AccountRecord.
 */
public class AccountQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY_TYPE = new ApiCall("QUERY_TYPE", 1);

    public String clientNo = "";
}
