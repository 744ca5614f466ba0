package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.Date;

/**
 * Event-log query: COUNT/COUNT_CLIENT reply matchCount, FETCH/FETCH_CLIENT reply records (EventRecord,
 * newest first, at most limit when set); errorsRequest/allErrorsRequest reply the error events in items.
 */
public class EventRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall COUNT = new ApiCall("COUNT", 1);
    public static final ApiCall COUNT_CLIENT = new ApiCall("COUNT_CLIENT", 2);
    public static final ApiCall FETCH = new ApiCall("FETCH", 3);
    public static final ApiCall FETCH_CLIENT = new ApiCall("FETCH_CLIENT", 4);
    public static final ApiCall errorsRequest = new ApiCall("errorsRequest", 5);
    public static final ApiCall allErrorsRequest = new ApiCall("allErrorsRequest", 6);
    /** Replaces the ids of path ("/12.3/4") with their names. */
    public static final ApiCall CONVERT = new ApiCall("CONVERT", 7);

    public Date fromDate;
    public Date toDate;
    public int category;
    public int type;
    public String userId = "";
    public String categoryIds = "";
    public String selfHealingSource = "";
    public long sourceId;
    public long eventNumber;
    public long matchCount;
    public long limit;
    public String path = "";
}
