package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's SOAP interface: GET fills, SET stores whether it is enabled, its port and whether it
 * only accepts secure (SSL) connections.
 */
public class SoapMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public boolean enabled;
    public long port;
    public boolean secure;
}
