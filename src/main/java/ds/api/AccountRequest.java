package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks for the quotas of the accounts matching accountName or clientNo (all: every match);
 * the reply's results are AccountQuota.
 */
public class AccountRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REQUEST_ACCOUNTS = new ApiCall("REQUEST_ACCOUNTS", 1);

    public boolean all;
    public String accountName = "";
    public String clientNo = "";
}
