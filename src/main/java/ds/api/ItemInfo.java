package ds.api;

import java.io.Serializable;

/**
 * One item of the server (storage target, system ...), as listed by ListRequest.
 */
public class ItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public int type;
    public String description = "";
    public String name = "";
}
