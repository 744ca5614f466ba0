package ds.api;

import java.io.Serializable;

/**
 * One named value the server reports about itself (a version, the platform).
 */
public class ServerAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String value = "";
}
