/*
 * Table model over a list of BlockEntry rows. load replaces the whole list and fires a data
 * change, and entryAt gives callers the entry behind a row. getValueAt maps each of the fourteen
 * column indexes to one entry field, boxing numbers and wrapping dates. COLUMNS, CLASSES and the
 * switch must stay aligned index by index.
 */
package ds.operator.views.table;

import ds.api.BlockEntry;
import ds.errmsg.Messages;
import ds.util.DateValue;
import ds.util.table.BaseTableModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The objects of a storage path (ds.api.BlockEntry), one per row. Sizes are Long (shown by
 * SizeRenderer), dates DateValue, ids and counts plain numbers.
 */
public final class BlockEntryModel extends BaseTableModel {

    private static final String[] COLUMNS = {"storageinfo.column.id", "storageinfo.column.modified",
        "storageinfo.column.path", "storageinfo.column.size", "storageinfo.column.stored",
        "storageinfo.column.refs", "storageinfo.column.generation", "storageinfo.column.created",
        "storageinfo.column.verified", "storageinfo.column.owner", "storageinfo.column.blocks",
        "storageinfo.column.deltas", "storageinfo.column.deltaof", "storageinfo.column.flags"};

    /**
     * Ids, counts and the delta reference are declared Object although Long is returned. A table
     * that renders Long through SizeRenderer therefore shows them as plain numbers, while the two
     * size columns get byte units.
     */
    private static final Class[] CLASSES = {Object.class, DateValue.class, String.class, Long.class,
        Long.class, Object.class, Object.class, DateValue.class, DateValue.class, String.class,
        Object.class, Object.class, Object.class, String.class};

    /**
     * The model keeps its own list: load copies the given entries in, so later changes to the
     * caller's list do not reach the table.
     */
    private final ArrayList entries = new ArrayList();

    public void load(List blocks) {
        entries.clear();
        // A null list empties the table instead of failing.
        if (blocks != null) {
            entries.addAll(blocks);
        }
        fireTableDataChanged();
    }

    public BlockEntry entryAt(int row) {
        return (BlockEntry) entries.get(row);
    }

    public int getRowCount() {
        return entries.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return Messages.get(COLUMNS[column]);
    }

    public Class getColumnClass(int column) {
        return CLASSES[column];
    }

    public Object getValueAt(int row, int column) {
        BlockEntry e = entryAt(row);
        switch (column) {
        case 0: return Long.valueOf(e.objectID);
        case 1: return date(e.modified);
        case 2: return e.path;
        case 3: return Long.valueOf(e.size);
        case 4: return Long.valueOf(e.storedSize);
        case 5: return Long.valueOf(e.refCount);
        case 6: return Long.valueOf(e.generation);
        case 7: return date(e.created);
        case 8: return date(e.verified);
        case 9: return e.owner;
        case 10: return Long.valueOf(e.blockCount);
        case 11: return Long.valueOf(e.deltaCount);
        case 12: return Long.valueOf(e.deltaId);
        // Column 13 and any higher index show the flags as hex with a 0x prefix; for example,
        // flags 255 become "0xff".
        default: return "0x" + Long.toHexString(e.flags);
        }
    }

    private static DateValue date(Date d) {
        // A missing date gives null and an empty cell instead of failing on getTime.
        return d == null ? null : new DateValue(d.getTime());
    }
}
