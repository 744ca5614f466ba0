package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * One level of the backup-set tree (SelectSetDialog): LIST with level 0 replies the accounts, level 1
 * the owners of accountId, level 2 the sets of accountId and ownerCode, each as an AccountItem in items.
 */
public class SelectSetRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);

    public int level;
    public long accountId;
    public String ownerCode = "";
}
