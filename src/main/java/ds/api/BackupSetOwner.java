package ds.api;

import java.io.Serializable;

/**
 * The backup set an item belongs to and the owner of that set.
 */
public class BackupSetOwner implements Serializable {

    private static final long serialVersionUID = 1L;

    public String setName = "";
    public String ownerName = "";
}
