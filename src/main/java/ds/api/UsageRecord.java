package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the backup/restore usage report; rowType 0 is a data row (sizes in KB).
 */
public class UsageRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long rowType;
    public Date date;
    public String customerName = "";
    public String clientName = "";
    public long connections;
    public long backupActivities;
    public long restoreActivities;
    public long backupFiles;
    public long backupSize;
    public long restoreCount;
    public long restoreFiles;
    public long restoreSize;
}
