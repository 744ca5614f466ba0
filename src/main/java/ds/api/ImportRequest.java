package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Imports a client from path: CHECK replies freeSpace, needed, reserved and targetId, IMPORT runs it
 * into location (-1 = cancelled, 0 = keep) with targetCapacity.
 */
public class ImportRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall CHECK = new ApiCall("CHECK", 1);
    public static final ApiCall IMPORT = new ApiCall("IMPORT", 2);

    public String name = "";
    public String path = "";
    public long freeSpace;
    public long needed;
    public long reserved;
    public long location;
    public long targetId;
    public long targetCapacity;
}
