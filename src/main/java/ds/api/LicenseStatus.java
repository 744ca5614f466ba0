package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * One license status record; bit 0 of flags = subscription license (expiry date asked).
 */
public class LicenseStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public long flags;

    /** The licence's id (a backup's fee is charged to it) and its name. */
    public long id;
    public String name = "";

    /** The end of the licence, or null when it does not end. */
    public Date expiry;
}
