package ds.util;

/**
 * Combo box entry: a label shown to the user and the number it stands for.
 */
public class ComboItem {

    public String label;

    /** The entry's number; value and id are two names for it. */
    public long value;

    public long id;

    /** Optional object carried with the entry. */
    public Object data;

    public ComboItem(String label, long value) {
        this.label = label;
        this.value = value;
        this.id = value;
    }

    /** The carried object, or the number when none is set. */
    public Object getValue() {
        return data != null ? data : Long.valueOf(value);
    }

    public String toString() {
        return label;
    }
}
