package ds.api;

import java.io.Serializable;

/**
 * A storage group the web portal can store new accounts in.
 */
public class StorageGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
}
