package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the import target locations; the reply's records are ImportInfo.
 */
public class ImportListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
}
