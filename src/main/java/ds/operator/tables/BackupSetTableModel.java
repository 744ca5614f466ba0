/*
 * Table model that copies the given backup sets into its own list and shows six columns. Each
 * column takes its message key from COLUMNS and its class from CLASSES at the same index, and
 * setRows with null leaves the table empty.
 */
package ds.operator.tables;

import ds.api.BackupSet;
import ds.errmsg.Messages;
import ds.util.DateValue;
import ds.util.table.BaseTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Backup sets (ds.api.BackupSet) as table rows: name, id, client, last backup, size, files.
 */
public class BackupSetTableModel extends BaseTableModel {

    private static final String[] COLUMNS = {"table.backupset.name", "table.backupset.id",
        "table.backupset.client", "table.backupset.lastbackup", "table.backupset.size",
        "table.backupset.files"};

    /**
     * Must stay in step with getValueAt: id and size are returned as Long and the file count as
     * Integer.
     */
    private static final Class[] CLASSES = {String.class, Long.class, String.class, DateValue.class,
        Long.class, Integer.class};

    private final ArrayList rows = new ArrayList();

    public void setRows(List items) {
        rows.clear();
        if (items != null) {
            rows.addAll(items);
        }
        fireTableDataChanged();
    }

    public BackupSet getRow(int row) {
        return (BackupSet) rows.get(row);
    }

    public int getRowCount() {
        return rows.size();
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
        BackupSet set = getRow(row);
        switch (column) {
        case 0: return set.name;
        case 1: return Long.valueOf(set.id);
        case 2: return set.clientName;
        // A set with no last backup shows an empty cell.
        case 3: return set.lastBackup == null ? null : new DateValue(set.lastBackup.getTime());
        case 4: return Long.valueOf(set.size);
        // fileCount is narrowed to int to match the Integer class of column 5.
        default: return Integer.valueOf((int) set.fileCount);
        }
    }
}
