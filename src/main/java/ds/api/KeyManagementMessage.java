package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Encryption key management: GET fills, SET stores whether the server keeps the clients' private
 * keys and whether a client needs a key before it may back up.
 */
public class KeyManagementMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public boolean storeKeys;
    public boolean requireKeys;
}
