package ds.api;

import java.io.Serializable;

/**
 * One node of a vCenter inventory (datacenter, cluster, host ...) as returned through a VDR.
 */
public class DataMapNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public long type;
    public String name = "";
    public long version;
}
