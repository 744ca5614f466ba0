package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * A list of items: LIST (trash targets) and SYSTEMS (activity systems) fill items with ItemInfo.
 */
public class ListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall SYSTEMS = new ApiCall("SYSTEMS", 2);
}
