package ds.operator.views.table;

import ds.api.RemoveClientCheck;
import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.table.BaseTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Clients and the fill level of their storage (ds.api.RemoveClientCheck): icon, client,
 * storage, used part of the capacity in percent.
 */
public final class StorageTableModel extends BaseTableModel {

    private static final String[] COLUMNS = {"", "table.storage.client", "table.storage.storage",
        "table.storage.level"};

    private final ArrayList rows = new ArrayList();

    public void setRows(List checks) {
        rows.clear();
        rows.addAll(checks);
        fireTableDataChanged();
    }

    public RemoveClientCheck getRow(int row) {
        return (RemoveClientCheck) rows.get(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : Messages.get(COLUMNS[column]);
    }

    public Class getColumnClass(int column) {
        return column == 0 ? ImageIcon.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        RemoveClientCheck c = getRow(row);
        switch (column) {
        case 0: return Icons.DETAILS;
        case 1: return c.clientName;
        case 2: return c.storageName;
        default: return c.capacity <= 0 ? "" : (c.currentSize * 100 / c.capacity) + " %";
        }
    }

    /** The used part of the capacity in 1/10000, the unit of the warning and stop levels. */
    public static long level(RemoveClientCheck c) {
        return c.capacity <= 0 ? 0 : c.currentSize * 10000 / c.capacity;
    }
}
