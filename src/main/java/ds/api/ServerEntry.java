package ds.api;

import java.io.Serializable;

/**
 * A virtualization server login; type 1 marks the default server.
 */
public class ServerEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public String address = "";
    public String user = "";
    public String password = "";
    public long type;
}
