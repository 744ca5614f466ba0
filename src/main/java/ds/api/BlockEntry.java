package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One stored block of a storage path: its object id, path, flags and reference count.
 */
public class BlockEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long objectID;
    public String path = "";
    public long flags;
    public long refCount;
    /** Sizes in bytes; deltaId is the object this one is a delta of (0 for none). */
    public long size;
    public long storedSize;
    public long generation;
    public long blockCount;
    public long deltaCount;
    public long deltaId;
    public Date created;
    public Date modified;
    public Date verified;
    public String owner = "";
}
