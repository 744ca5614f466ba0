package ds.api;

import java.io.Serializable;

/**
 * One deleted file waiting in the trash of a storage item; deleted is its deletion time (ms).
 */
public class TrashEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long itemId;
    public String name = "";
    public long deleted;
}
