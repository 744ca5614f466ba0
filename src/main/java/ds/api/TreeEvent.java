package ds.api;

import java.io.Serializable;

/**
 * A change of the customer tree reported by the server; type says what changed.
 */
public class TreeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public long type;
    public long customerId;
    public String customerName = "";
    public long productId;
    public String productName = "";
}
