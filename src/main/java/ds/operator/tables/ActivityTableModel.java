/*
 * Table model over a list of EventFilter activities, with eight columns whose names and classes
 * come from the parallel arrays names and classes, matched by index. The list given to setItems is
 * kept as it is, not copied, and null stands for no rows.
 */
package ds.operator.tables;

import ds.api.EventFilter;
import ds.errmsg.Messages;
import ds.operator.util.ActivityPalette;
import ds.util.DateValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The activities (EventFilter) selected on the activity chart: type, source, category, start,
 * end (empty while running), errors, user and session.
 */
public final class ActivityTableModel extends AbstractTableModel {

    private static final Class[] classes = {String.class, String.class, String.class, DateValue.class,
        DateValue.class, Integer.class, String.class, String.class};
    private static final String[] names = {"table.activity.type", "table.activity.source",
        "table.eventlog.category", "table.activity.start", "table.activity.end", "table.activity.errors",
        "table.eventlog.user", "table.activity.session"};

    private List items = new ArrayList();
    private final ActivityPalette palette = new ActivityPalette();

    public void setItems(List items) {
        this.items = items != null ? items : new ArrayList();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return items.size();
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
        EventFilter item = (EventFilter) items.get(row);
        switch (column) {
        case 0:
            // The type label comes from the palette, looked up by the activity's id.
            return palette.labelOf(item.id);
        case 1:
            return item.sourceName;
        case 2:
            return item.categoryName;
        case 3:
            return new DateValue(item.fromDate.getTime());
        case 4:
            // A time of 0 ms is the no-end value and becomes null instead of a date at the epoch.
            return item.toDate.getTime() == 0L ? null : new DateValue(item.toDate.getTime());
        case 5:
            // errorCount is narrowed to int to fit the Integer class of this column.
            return Integer.valueOf((int) item.errorCount);
        case 6:
            return item.userId;
        default:
            // The session id is turned into text to match the String class of this column.
            return String.valueOf(item.sessionId);
        }
    }
}
