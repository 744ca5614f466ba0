/*
 * Plain serializable holder for one FailoverQuery reply item; its text fields start empty rather
 * than null, and its numeric fields start at zero.
 */
package ds.api;

import java.io.Serializable;

/**
 * One row of the failover-to-capacity report.
 */
public class FailoverRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String customerName = "";
    public String clientNo = "";
    public String version = "";
    public String backupSet = "";
    public long flags;
    public long environment;
    public long metrics;
    public long onlineCapacity;
}
