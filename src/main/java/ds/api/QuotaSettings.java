package ds.api;

import java.io.Serializable;

/**
 * Storage quota settings of one customer (id, name): the quota and its use (quota, unit,
 * calculation, tolerance, usedSize; size and sizeMode of the web portal), the customer and client
 * defaults (quota, unit, calculation, stop and warning levels), and flags (bit 0 = quota on; 0x4..0x20
 * customer e-mail and warnings, 0x80..0x800 client e-mail and warnings).
 */
public class QuotaSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public long flags;
    public long quota;
    public int unit;
    public long calculation;
    public long tolerance;
    public long usedSize;
    public long size;
    public long sizeMode;
    public long customerQuota;
    public int customerUnit;
    public long customerCalc;
    public int customerStopLevel;
    public int customerLevel1;
    public int customerLevel2;
    public int customerLevel3;
    public long clientQuota;
    public int clientUnit;
    public long clientCalc;
    public int clientStopLevel;
    public int clientLevel1;
    public int clientLevel2;
    public int clientLevel3;
}
