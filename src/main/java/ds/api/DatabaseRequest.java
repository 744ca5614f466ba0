package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's database: REBUILD_INDEX rebuilds its index (the reply's count is the entries indexed),
 * EXPORT answers the whole database in data.
 */
public class DatabaseRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REBUILD_INDEX = new ApiCall("REBUILD_INDEX", 1);
    public static final ApiCall EXPORT = new ApiCall("EXPORT", 2);

    public long count;
    public byte[] data = new byte[0];
}
