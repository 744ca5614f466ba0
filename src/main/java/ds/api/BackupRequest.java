package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * An initial backup of a product into buffer path: VALIDATE checks it (the reply gives
 * maxSize and the items), START runs it; fee is the chosen license.
 */
public class BackupRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall VALIDATE = new ApiCall("VALIDATE", 1);
    public static final ApiCall START = new ApiCall("START", 2);
    /** Backs up or verifies the backup sets of client name now; the reply's items are the sets. */
    public static final ApiCall BACKUP = new ApiCall("BACKUP", 3);
    public static final ApiCall VERIFY = new ApiCall("VERIFY", 4);

    public long customerId;
    public long productId;
    public String name = "";
    public long fee;
    public String path = "";
    public long maxSize;
}
