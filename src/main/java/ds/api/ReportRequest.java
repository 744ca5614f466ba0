package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.Date;

/**
 * The backup/restore usage report (REQUEST_CODE) for an account type and id between two dates;
 * the reply's rows are UsageRecord.
 */
public class ReportRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REQUEST_CODE = new ApiCall("REQUEST_CODE", 1);

    public long status;
    public String accountType = "";
    public String accountId = "";
    public Date fromDate;
    public Date toDate;
    /** The numbered report type whose rows are asked for; 0 for the backup/restore usage report. */
    public long reportType;
}
