package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The web portal storage quota: GET answers results of QuotaSettings for id (-2 = the default
 * client quota), SET stores the QuotaSettings in items.
 */
public class WebPortalQuotaMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public long id;
}
