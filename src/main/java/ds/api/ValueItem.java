package ds.api;

import java.io.Serializable;

/**
 * One entry of a ValueList: a key and its display text.
 */
public class ValueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key = "";
    public String text = "";
}
