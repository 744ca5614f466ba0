package ds.api;

import java.io.Serializable;

/**
 * One customer a client can be shared with (or unshared from).
 */
public class CustomerEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long accountId;
    public String accountNo = "";
    public String customerName = "";
}
