package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Reads (GET, reply in results) or writes (SET, from items) the bandwidth quota of clientId on
 * storageId; both lists hold QuotaEntry.
 */
public class ClientQuotaMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public long clientId;
    public long storageId;
}
