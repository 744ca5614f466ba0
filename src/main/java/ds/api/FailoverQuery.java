package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks for the failover-to-capacity report rows; the reply's items are FailoverRecord.
 */
public class FailoverQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY_TYPE = new ApiCall("QUERY_TYPE", 1);

    public String accountFilter = "";
    public String clientFilter = "";
}
