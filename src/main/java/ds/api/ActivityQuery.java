package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.Date;

/**
 * Asks for the activities between fromTime and toTime (DISTRIBUTION), filtered by source,
 * account or client; the reply's items are EventFilter.
 */
public class ActivityQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall DISTRIBUTION = new ApiCall("DISTRIBUTION", 1);

    public Date fromTime;
    public Date toTime;
    public long eventType;
    public long systemId;
    public long sourceId;
    public String accountNo = "";
    public String clientNo = "";
    public long startEventId;
    public long endEventId;
    public long eventId;
    public boolean includeAll;
}
