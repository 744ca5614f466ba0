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
}
