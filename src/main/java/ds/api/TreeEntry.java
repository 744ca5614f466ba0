package ds.api;

import java.io.Serializable;

/**
 * One entry of the customer tree: a customer with one product (level 0), or a folder item of a product
 * (level 2), whose headerData is decoded by ds.constants.FileHeader.
 */
public class TreeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String displayName = "";
    public String code = "";
    public String name = "";
    public String productCode = "";
    public long customerId;
    public long entryId;
    public int flags;
    public long quantity;
    public long statusFlags;
    public long stock;
    public byte[] headerData = new byte[0];
}
