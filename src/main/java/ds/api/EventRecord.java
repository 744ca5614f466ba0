package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One event of the server's event log.
 */
public class EventRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long selected;
    public Date time;
    public String description = "";
    /** 0 information, 1 warning, 2 error. */
    public int type;
    public int category;
    public String userId = "";
    public long eventNumber;
    public long sourceId;
    public String address = "";
    public String selfHealingSource = "";
    /** How often an error occurs (error lists). */
    public long count;
}
