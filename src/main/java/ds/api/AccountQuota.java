package ds.api;

import java.io.Serializable;

/**
 * The storage quota of one account: flags bit 0x100 = quota on, unit 1 = MB (else GB),
 * tolerance in percent, usedSize in bytes, calculation 0 protected / 1 stored / 2 native size.
 */
public class AccountQuota implements Serializable {

    private static final long serialVersionUID = 1L;

    public long customerId;
    public String clientNo = "";
    public long flags;
    public long unit;
    public long quota;
    public long tolerance;
    public long usedSize;
    public long calculation;
}
