package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.io.Serializable;
import java.util.Date;

/**
 * Lists clients by customer, account and client filters (QUERY_TYPE; the reply's items are
 * AccountItem) or deletes customer customerId (DELETE_CUSTOMER; the outcome is in result).
 */
public class ClientQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY_TYPE = new ApiCall("QUERY_TYPE", 1);
    public static final ApiCall DELETE_CUSTOMER = new ApiCall("DELETE_CUSTOMER", 2);
    /** Gives customer customerId the new name. */
    public static final ApiCall RENAME_CUSTOMER = new ApiCall("RENAME_CUSTOMER", 3);

    public String customerFilter = "";
    public String accountFilter = "";
    public String clientFilter = "";
    public long fromId;
    public long toId;
    public int maxResults;
    public boolean includeAll;
    public Date fromDate;
    public Date toDate;
    public String code = "";
    public String name = "";
    public long customerId;
    public boolean deleteRecursive;
    public Result result = new Result();

    /** The outcome of a request: message is shown to the user when not empty. */
    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public String message = "";
    }
}
