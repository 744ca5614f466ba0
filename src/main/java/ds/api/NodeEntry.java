package ds.api;

import java.io.Serializable;

/**
 * One grid node: its id and description (never null).
 */
public class NodeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String description = "";
}
