package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Queries backup data below path (customer, product, item): flags 32768 lists the files,
 * 16384 the backup-set owner; the reply's records are the files or BackupSetOwner.
 */
public class BackupQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
    /** Lists the files below path (customer, product) whose names match pattern (* and ?). */
    public static final ApiCall SEARCH = new ApiCall("SEARCH", 2);

    public String path = "";
    public int mode;
    public long flags;
    public String pattern = "";
}
