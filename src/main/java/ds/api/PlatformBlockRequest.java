package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Optimizes one storage object (REQUEST_KIND): the six path numbers and the object id.
 */
public class PlatformBlockRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REQUEST_KIND = new ApiCall("REQUEST_KIND", 1);

    public long pathId1;
    public long pathId2;
    public long pathId3;
    public long pathId4;
    public long pathId5;
    public long pathId6;
    public long objectID;
}
