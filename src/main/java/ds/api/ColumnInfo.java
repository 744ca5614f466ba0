package ds.api;

import java.io.Serializable;

/**
 * One column of a custom-report dataset, as listed by ColumnListRequest.
 */
public class ColumnInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String title = "";
    public String description = "";
    public String format = "";
    public long id;
    public long position;
    public boolean visible;
}
