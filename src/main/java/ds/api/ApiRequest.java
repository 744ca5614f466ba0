package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists a machine's GROUPS, or the ITEMS of group parentId; the reply's results are ApiObject.
 */
public class ApiRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GROUPS = new ApiCall("GROUPS", 1);
    public static final ApiCall ITEMS = new ApiCall("ITEMS", 2);

    public long parentId;
}
