package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Exports a client to path: CHECK replies existing (nonzero when the path is in use), EXPORT runs it
 * (flag 1 = replace).
 */
public class ExportRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall CHECK = new ApiCall("CHECK", 1);
    public static final ApiCall EXPORT = new ApiCall("EXPORT", 2);

    public String path = "";
    public String name = "";
    public int target;
    public long existing;
    public long flag;
}
