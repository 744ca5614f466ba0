package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's SNMP agent: GET fills, SET stores whether it is enabled, its community and the host
 * and port traps are sent to.
 */
public class SnmpMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);

    public boolean enabled;
    public String community = "";
    public String trapHost = "";
    public long trapPort;
}
