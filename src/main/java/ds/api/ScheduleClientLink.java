package ds.api;

import java.io.Serializable;

/**
 * Links a schedule entry to a schedule; clientId 0 means all clients.
 */
public class ScheduleClientLink implements Serializable {

    private static final long serialVersionUID = 1L;

    public long entryId;
    public long clientId;
}
