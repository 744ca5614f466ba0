package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's monitor list; QUERY and LIST fill records with MonitorEntry.
 */
public class MonitorListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
    public static final ApiCall LIST = new ApiCall("LIST", 2);
}
