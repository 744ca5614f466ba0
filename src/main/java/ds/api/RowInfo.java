package ds.api;

import java.io.Serializable;

/**
 * One row of custom report data: raw text and whether a line break follows it.
 */
public class RowInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text = "";
    public boolean newLine;
}
