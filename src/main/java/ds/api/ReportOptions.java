package ds.api;

import java.io.Serializable;

/**
 * One scheduled report: report and schedule kind, owner, server id (optionId, optionsId),
 * target type (0 all, 1 accounts, 2 clients), period flags, mode and order.
 */
public class ReportOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    public long reportType;
    public long status;
    public long scheduleType;
    public long reportId;
    public long ownerId;
    public long optionId;
    public long optionsId;
    public long targetType;
    public long periodFlags;
    public long mode;
    public long orderBy;
    /** Time of day the report is sent, "HH:mm:ss". */
    public String time = "";
}
