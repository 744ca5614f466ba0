package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * A ping of the server; GET fills snmpPort (-1 = no SNMP).
 */
public class PingMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);

    public long snmpPort;
}
