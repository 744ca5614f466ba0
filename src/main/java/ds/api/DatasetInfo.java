package ds.api;

import java.io.Serializable;

/**
 * One custom-report dataset, as listed by DatasetListRequest.
 */
public class DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String name = "";
}
