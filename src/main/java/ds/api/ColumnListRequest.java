package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the columns of dataset datasetId; the reply's items are ColumnInfo.
 */
public class ColumnListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall NAME = new ApiCall("NAME", 1);

    public long datasetId;
}
