package ds.api;

import java.io.Serializable;

/**
 * The key carried by a combo entry (ComboItem.data): the number it stands for.
 */
public class ComboKey implements Serializable {

    private static final long serialVersionUID = 1L;

    public long value;
}
