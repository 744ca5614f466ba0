package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One activity of the activity chart, also used as an event-log filter (EventLogDialog.applyFilter).
 * A toDate of epoch 0 means open-ended (still running).
 */
public class EventFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String sourceName = "";
    public String categoryName = "";
    public long errorCount;
    public Date fromDate = new Date(0);
    public Date toDate = new Date(0);
    public String userId = "";
    public long sessionId;
}
