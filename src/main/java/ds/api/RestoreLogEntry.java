package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of the restore log, as RestoreLogRequest.FETCH lists it in rows.
 */
public class RestoreLogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String accountNo = "";
    public String clientNo = "";
    public int restoreType;
    public String description = "";
    public Date time;
    public long size;
    public long files;
    public long backupSet;
    public double minutes;
}
