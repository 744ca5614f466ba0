package ds.api;

import java.io.Serializable;

/**
 * One value a client reported about itself; code says which (1..12).
 */
public class ClientInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long code;
    public String value = "";
}
