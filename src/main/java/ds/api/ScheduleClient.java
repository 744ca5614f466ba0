package ds.api;

import java.io.Serializable;

/**
 * One client that a schedule entry can be linked to (ClientListMessage); entryId 0: any entry.
 */
public class ScheduleClient implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long entryId;
    public String clientNo = "";
    public String name = "";
}
