package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * The encryption-key state of a client: a nonzero key field means the key is present.
 */
public class KeyInfoEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long privateKey;
    public long publicKey;
    public Date receivedAt;
}
