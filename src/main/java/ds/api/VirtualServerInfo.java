package ds.api;

import java.io.Serializable;

/**
 * One virtualization server; the Hyper-V page lists those with productType 1.
 */
public class VirtualServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
    public long productType;
}
