package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The storage levels checked before a client is removed (QUERY for productId): sizes,
 * capacity and the warning, emergency and stop levels (in 1/10000 of the capacity).
 */
public class RemoveClientCheck extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
    /** The levels of every client; records are RemoveClientCheck with clientName set. */
    public static final ApiCall LIST = new ApiCall("LIST", 2);

    public String clientName = "";

    public long productId;
    public long currentSize;
    public long baseSize;
    public long capacity;
    public long warningLevel;
    public long emergencyLevel;
    public long stopLevel;
    public String storageName = "";
}
