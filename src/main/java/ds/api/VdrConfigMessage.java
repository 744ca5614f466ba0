package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The VDR configuration of a backup job: GET_CONFIG, GET_RESTORE_MODE and LIST answer items of VdrConfig.
 */
public class VdrConfigMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET_CONFIG = new ApiCall("GET_CONFIG", 1);
    public static final ApiCall GET_RESTORE_MODE = new ApiCall("GET_RESTORE_MODE", 2);
    public static final ApiCall LIST = new ApiCall("LIST", 3);
    public static final ApiCall SAVE = new ApiCall("SAVE", 4);

    public long jobId;
    public long clientId;
    public long jobType;
    public long flags;
    public long listOptions;

    public VdrConfig getEntry(int index) {
        return (VdrConfig) items.get(index);
    }
}
