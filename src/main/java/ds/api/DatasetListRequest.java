package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the custom-report datasets; the reply's items are DatasetInfo.
 */
public class DatasetListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall NAME = new ApiCall("NAME", 1);
}
