package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The key status and key info of a client: KEY_STATUS fills flags (bit 0 = key info shown),
 * KEY_INFO for the registration time timestamp fills entries with KeyInfoEntry.
 */
public class KeyInfoRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall KEY_STATUS = new ApiCall("KEY_STATUS", 1);
    public static final ApiCall KEY_INFO = new ApiCall("KEY_INFO", 2);

    public long flags;
    public long timestamp;
}
