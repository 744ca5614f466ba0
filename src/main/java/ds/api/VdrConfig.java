package ds.api;

import java.io.Serializable;

/**
 * The VDR configuration of one restore target: options bit 0x20 SAN thin, 0x2 power on; flags bit 0x4
 * incremental restore.
 */
public class VdrConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String location = "";
    public long options;
    public long priority;
    public long flags;
    public long serverId;
    public long vdrId;
}
