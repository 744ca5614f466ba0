package ds.api;

import java.io.Serializable;

/**
 * One license status record; bit 0 of flags = subscription license (expiry date asked).
 */
public class LicenseStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public long flags;
}
