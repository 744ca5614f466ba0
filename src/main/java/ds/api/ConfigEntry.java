package ds.api;

import java.io.Serializable;

/**
 * One line of a server's connection settings, as a text.
 */
public class ConfigEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text = "";
}
