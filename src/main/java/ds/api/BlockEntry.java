package ds.api;

import java.io.Serializable;

/**
 * One stored block of a storage path: its object id, path, flags and reference count.
 */
public class BlockEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long objectID;
    public String path = "";
    public long flags;
    public long refCount;
}
