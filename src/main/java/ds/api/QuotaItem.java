package ds.api;

import java.io.Serializable;

/**
 * A quota choice of a report selection (no member is read).
 */
public class QuotaItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
