package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Loads the clients for schedule entry entryId (LOAD); the reply's entries are ScheduleClient rows.
 */
public class ClientListMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);

    public long entryId;
}
