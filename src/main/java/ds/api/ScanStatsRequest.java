package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The statistical scan of one backup set: GET with setId replies its ScanStats rows (one per size
 * range, smallest first) in rows.
 */
public class ScanStatsRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);

    public long setId;
}
