package ds.api;

import java.io.Serializable;

/**
 * One schedule entry; flags bit 0x1 means it may be linked per client.
 */
public class ScheduleEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long flags;
    public String name = "";
    public String time = "";
    public String description = "";
}
