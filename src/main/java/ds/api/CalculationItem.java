package ds.api;

import java.io.Serializable;

/**
 * A quota calculation choice of a report selection.
 */
public class CalculationItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
