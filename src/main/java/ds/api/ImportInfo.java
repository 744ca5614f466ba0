package ds.api;

import java.io.Serializable;

/**
 * One import target location with its capacity, as listed by ImportListRequest.
 */
public class ImportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public long location;
    public String name = "";
    public long total;
    public long used;
    public long reserved;
}
