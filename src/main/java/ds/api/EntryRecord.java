package ds.api;

import java.io.Serializable;

/**
 * One entry of a product, as listed by EntryListRequest.
 */
public class EntryRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
}
