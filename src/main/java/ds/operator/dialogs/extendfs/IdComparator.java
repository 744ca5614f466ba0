/*
 * Orders ItemInfo objects by ascending numeric id; EmptyTrashDialog uses it to sort the listed
 * items before filling its target combo.
 */
package ds.operator.dialogs.extendfs;

import ds.api.ItemInfo;

import java.util.Comparator;

final class IdComparator implements Comparator {
    private EmptyTrashDialog dialog;

    IdComparator(EmptyTrashDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final int compare(Object a, Object b) {
        ItemInfo ia = (ItemInfo)a;
        ItemInfo ib = (ItemInfo)b;
        return Long.valueOf(ia.id).compareTo(Long.valueOf(ib.id));
    }
}
