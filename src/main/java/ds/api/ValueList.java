package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's list of values and their texts; the reply's items are ValueItem.
 */
public class ValueList extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST_REQUEST = new ApiCall("LIST_REQUEST", 1);
}
