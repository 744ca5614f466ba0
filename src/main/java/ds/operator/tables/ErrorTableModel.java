package ds.operator.tables;

import ds.api.EventRecord;
import ds.errmsg.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * The error kinds of the event log that a search can exclude: type icon, event number,
 * description, category, how often it occurs, and the mark of the excluded ones (null when not
 * marked). selectedIds holds the marked ids in ascending order.
 */
public final class ErrorTableModel extends AbstractTableModel {

    private static final Class[] classes = {Icon.class, String.class, String.class, String.class,
        Long.class, String.class};
    private static final String[] names = {" ", "table.eventlog.eventno", "common.description",
        "table.eventlog.category", "table.errors.count", "table.errors.excluded"};

    public int rowCount;
    public List records = new ArrayList();
    public List selectedIds = new ArrayList();

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return classes.length;
    }

    public String getColumnName(int column) {
        return column == 0 ? names[0] : Messages.getString(names[column]);
    }

    public Class getColumnClass(int column) {
        return classes[column];
    }

    public Object getValueAt(int row, int column) {
        EventRecord r = (EventRecord) records.get(row);
        switch (column) {
            case 0: return EventTableModel.typeIcon(r.type);
            case 1: return EventTableModel.hex(r.eventNumber);
            case 2: return r.description;
            case 3: return EventTableModel.categoryName(r.category);
            case 4: return Long.valueOf(r.count);
            default: return r.selected == 1L ? Messages.getString("table.errors.excluded") : null;
        }
    }
}
