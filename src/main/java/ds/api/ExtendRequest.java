package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Empties a trash into a target: EXTEND (itemId, targetId, days, threads); GET_DEFAULTS replies
 * defaultDays; LIST_TRASH (itemId) replies the item's TrashEntry list in items.
 */
public class ExtendRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall EXTEND = new ApiCall("EXTEND", 1);
    public static final ApiCall GET_DEFAULTS = new ApiCall("GET_DEFAULTS", 2);
    public static final ApiCall LIST_TRASH = new ApiCall("LIST_TRASH", 3);

    public long targetId;
    public long itemId;
    public int days;
    public int threads;
    public long defaultDays;
}
