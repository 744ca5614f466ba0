package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Settings the server hands to every DS-Client: GET fills, SET stores how often and how many minutes
 * apart a failed backup is retried, and after how many idle minutes a session is ended.
 */
public class ClientSettingsMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public long retryCount;
    public long retryInterval;
    public long sessionTimeout;
}
