package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * A batch of virtualization-server entries: the request's entries and the reply's results are
 * ServerEntry.
 */
public class EntryBatch extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall ADD = new ApiCall("ADD", 1);
    public static final ApiCall UPDATE = new ApiCall("UPDATE", 2);
    public static final ApiCall DELETE = new ApiCall("DELETE", 3);
    public static final ApiCall READ = new ApiCall("READ", 4);
    public static final ApiCall LIST = new ApiCall("LIST", 5);

    public ServerEntry get(int i) {
        return (ServerEntry) results.get(i);
    }
}
