package ds.api;

import java.io.Serializable;

/**
 * The account record of a client: the storage it is kept on.
 */
public class AccountRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long storageId;
}
