/*
 * Adapts a list of RestoreLogEntry rows to a Swing table. The row count comes from rows, and the
 * column count and types come from classes. Headers are looked up in names through Messages, and
 * getValueAt maps each column index to one entry field. classes and names are parallel arrays of
 * nine entries, so a new column must go into both arrays and into the switch.
 */
package ds.operator.tables;

import app.operator.dialogs.ActivityLogDialog;
import ds.api.RestoreLogEntry;
import ds.errmsg.Messages;
import ds.util.DateValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The restore log: account, client, restore type, description, time, size, files, backup set and
 * duration in minutes. rows holds RestoreLogEntry; lastUpdate is when they were fetched.
 */
public final class RestoreLogTableModel extends AbstractTableModel {

    /**
     * Each class must match the boxed type that getValueAt returns for that column, since the
     * table chooses its default renderer and sorting by it.
     */
    private static final Class[] classes = {String.class, String.class, String.class, String.class,
        DateValue.class, Long.class, Long.class, Long.class, Double.class};
    private static final String[] names = {"table.restorelog.accountno", "table.restorelog.clientno",
        "table.restorelog.type", "common.description", "table.restorelog.time",
        "table.restorelog.size", "table.restorelog.files", "table.restorelog.backupset",
        "table.restorelog.minutes"};

    /**
     * This list is public and mutable, and nothing in this class fires a table change. A caller
     * that fills or replaces it must notify the table itself.
     */
    public List rows = new ArrayList();
    public Date lastUpdate;

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return classes.length;
    }

    public String getColumnName(int column) {
        return Messages.getString(names[column]);
    }

    public Class getColumnClass(int column) {
        return classes[column];
    }

    public Object getValueAt(int row, int column) {
        RestoreLogEntry e = (RestoreLogEntry) rows.get(row);
        switch (column) {
            case 0: return e.accountNo;
            case 1: return e.clientNo;
            // The numeric type is looked up as an Integer key in ActivityLogDialog.restoreTypes.
            // An unknown type yields null and an empty cell.
            case 2: return (String) ActivityLogDialog.restoreTypes.get(Integer.valueOf(e.restoreType));
            case 3: return e.description;
            case 4: return e.time != null ? new DateValue(e.time.getTime()) : null;
            case 5: return Long.valueOf(e.size);
            case 6: return Long.valueOf(e.files);
            case 7: return Long.valueOf(e.backupSet);
            // Every column index past 7 lands here, so the ninth column gets the duration.
            default: return Double.valueOf(e.minutes);
        }
    }
}
