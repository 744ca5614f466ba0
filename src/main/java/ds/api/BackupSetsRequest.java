package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the backup sets (ID); the reply's items are BackupSet.
 */
public class BackupSetsRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall ID = new ApiCall("ID", 1);
}
