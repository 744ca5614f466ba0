package ds.api;

import java.io.Serializable;

/**
 * One target (account or client number) of a scheduled report.
 */
public class ReportTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    public String accountNo = "";
    public String clientNo = "";
    public long reportId;
    public long ownerId;
    public long optionId;
    public long optionsId;
}
