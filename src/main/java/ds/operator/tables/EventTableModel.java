/*
 * Table model over a list of EventRecord rows, with eight columns whose names and classes come
 * from the parallel arrays, matched by index. The static helpers hex, typeIcon and categoryName
 * turn raw record fields into cell values. ErrorTableModel uses these helpers too, so both tables
 * show event numbers, types and categories alike.
 */
package ds.operator.tables;

import ds.api.EventRecord;
import ds.errmsg.Messages;
import ds.util.DateValue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * The event log: type icon, time, user, category, event number (hex text that the event number
 * filter reads back), source id, address and description.
 */
public final class EventTableModel extends AbstractTableModel {

    private static final Class[] classes = {Icon.class, DateValue.class, String.class, String.class,
        String.class, Object.class, String.class, String.class};
    private static final String[] names = {" ", "table.eventlog.time", "table.eventlog.user",
        "table.eventlog.category", "table.eventlog.eventno", "table.eventlog.id",
        "table.eventlog.address", "common.description"};

    /** One small square per type: information, warning, error. */
    private static final Icon[] typeIcons = {square(new Color(70, 130, 200)),
        square(new Color(230, 180, 0)), square(new Color(200, 30, 30))};

    private List records = new ArrayList();

    public void setRecords(List records) {
        // The given list is kept, not copied, and null means no rows.
        this.records = records != null ? records : new ArrayList();
        fireTableDataChanged();
    }

    public EventRecord getRecord(int row) {
        return (EventRecord) records.get(row);
    }

    public int getRowCount() {
        return records.size();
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
        EventRecord r = getRecord(row);
        switch (column) {
            case 0: return typeIcon(r.type);
            // A record without a time shows an empty cell.
            case 1: return r.time != null ? new DateValue(r.time.getTime()) : null;
            case 2: return r.userId;
            case 3: return categoryName(r.category);
            case 4: return hex(r.eventNumber);
            case 5: return Long.valueOf(r.sourceId);
            case 6: return r.address;
            default: return r.description;
        }
    }

    /** "0X1A" for 26. */
    public static String hex(long number) {
        // Long.toHexString treats negative numbers as unsigned, so -1 shows as 0X followed by
        // sixteen Fs.
        return "0X" + Long.toHexString(number).toUpperCase();
    }

    public static Icon typeIcon(int type) {
        // Types outside 0 to 2 get no icon instead of an index error.
        return type >= 0 && type < typeIcons.length ? typeIcons[type] : null;
    }

    public static String categoryName(int category) {
        String key;
        // Numbers not listed, such as 9, 10 or 13, fall back to the unknown key. The key is
        // prefixed before lookup, e.g. category 4 looks up eventlog.category.database.
        switch (category) {
            case 1: key = "application"; break;
            case 2: key = "socket"; break;
            case 3: key = "message"; break;
            case 4: key = "database"; break;
            case 5: key = "exception"; break;
            case 6: key = "io"; break;
            case 7: key = "system"; break;
            case 8: key = "security"; break;
            case 11: key = "ora"; break;
            case 12: key = "rman"; break;
            case 14: key = "xmlparsing"; break;
            default: key = "unknown"; break;
        }
        return Messages.getString("eventlog.category." + key);
    }

    private static Icon square(Color color) {
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        // The 12 by 12 image starts transparent and only the inner 10 by 10 square is filled,
        // leaving a one-pixel clear border.
        g.fillRect(1, 1, 10, 10);
        // The graphics context is released once the square is drawn.
        g.dispose();
        return new ImageIcon(image);
    }
}
