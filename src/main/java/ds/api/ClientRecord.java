package ds.api;

import java.io.Serializable;

/**
 * One client of the client share lists.
 */
public class ClientRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long accountId;
    public long clientId;
    public String clientNo = "";
    public String accountNo = "";
    public String customerName = "";
}
