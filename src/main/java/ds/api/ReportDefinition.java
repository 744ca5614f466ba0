package ds.api;

import java.io.Serializable;

/**
 * A stored report or schedule; id <= 0 means not yet stored.
 */
public class ReportDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";

    public String toString() {
        return name;
    }
}
