package ds.api;

import java.io.Serializable;

/**
 * One server component and its version, as NodeList returns it.
 */
public class ClientInfoEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String value = "";
}
