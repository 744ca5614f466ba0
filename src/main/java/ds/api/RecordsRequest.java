package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The records of a custom report dataset: COUNT fills count, LOAD fills items with RowInfo.
 * columnIds and sortColumnIds are comma-separated ids.
 */
public class RecordsRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
    public static final ApiCall COUNT = new ApiCall("COUNT", 2);

    public String companyName = "";
    public String machineName = "";
    public String filterText = "";
    public String outputFormat = "";
    public String columnIds = "";
    public String sortColumnIds = "";
    public long rowLimit;
    public long datasetId;
    public long count;
}
