package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The default storage quotas of new customers and their clients: GET answers results of one
 * QuotaSettings, SET stores the QuotaSettings in items.
 */
public class DefaultQuotaMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);
}
