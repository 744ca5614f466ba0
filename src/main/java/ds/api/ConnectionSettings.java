package ds.api;

import ds.api.abstractapi.ApiMessage;

/**
 * How to reach a server, as its discovery answer gives it; entries are ConfigEntry.
 */
public class ConnectionSettings extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String host = "";
    public int port;
}
