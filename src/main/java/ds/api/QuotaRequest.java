package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The customers' storage quotas: REQUEST_QUOTAS (all, or by clientNo) and
 * REQUEST_QUOTAS_FOR_CUSTOMER (customerId) fill results with QuotaSettings.
 */
public class QuotaRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall REQUEST_QUOTAS = new ApiCall("REQUEST_QUOTAS", 1);
    public static final ApiCall REQUEST_QUOTAS_FOR_CUSTOMER = new ApiCall("REQUEST_QUOTAS_FOR_CUSTOMER", 2);

    public boolean all;
    public String clientNo = "";
    public long customerId;
}
