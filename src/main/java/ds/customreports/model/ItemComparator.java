package ds.customreports.model;

import java.util.Comparator;

/**
 * Orders the items of a HashSetListModel by their text, ignoring case.
 */
public final class ItemComparator implements Comparator {

    public ItemComparator(HashSetListModel model) {
    }

    public int compare(Object a, Object b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
