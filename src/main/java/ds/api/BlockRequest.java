package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the blocks of a storage path (REQUEST_KIND) in the given mode, or verifies a link
 * (mode 3); deltaId selects a delta.
 */
public class BlockRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REQUEST_KIND = new ApiCall("REQUEST_KIND", 1);

    public int mode;
    public String path = "";
    public int deltaId;
}
