package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks for the usage statistics of a customer and/or product; the reply's records are StatsEntry.
 */
public class CustomerUsageQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);

    public long mode;
    public long productId;
    public long customerId;
}
