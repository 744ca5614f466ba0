package ds.api;

import java.io.Serializable;

/**
 * One VDR appliance; flags bit 0x1 means reachable, state 1 means usable.
 */
public class VdrInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public String version = "";
    public long flags;
    public long state;
}
