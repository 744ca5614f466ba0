package ds.api;

import java.io.Serializable;

/**
 * One account (a client of a customer) as the account selection dialogs return it.
 */
public class AccountItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long accountId;
    public String accountNo = "";
    public String accountName = "";
    public String clientNo = "";
    public String clientName = "";
    public String customerNo = "";
    public String customerName = "";
    public String ownerCode = "";
    public long clientId;
}
