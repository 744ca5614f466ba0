package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One running activity of the server monitor: type and subtype, the session and its client,
 * the start times, and the file and block counts of a summary entry.
 */
public class MonitorEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long type;
    public long subtype;
    public long groupId;
    public long sessionId;
    public long fileCount;
    public long blockCount;
    public String name = "";
    public String clientName = "";
    public String description = "";
    public Date start;
    public Date startTime;
}
