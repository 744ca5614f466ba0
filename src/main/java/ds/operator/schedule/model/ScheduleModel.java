/*
 * Table model over a copied list of ScheduleEntry rows, with an icon marker column followed by
 * three text columns. It can also export the same rows as an HTML file in UTF-8. Column names come
 * from the message keys in COLUMNS, and the marker column has an empty header.
 */
package ds.operator.schedule.model;

import app.export.html.HtmlExport;
import ds.api.ScheduleEntry;
import ds.errmsg.Messages;
import ds.pictures.Icons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Schedule entries (ScheduleEntry): column 0 marks the entries linked per client (flag 0x8000),
 * then name, time and description.
 */
public class ScheduleModel extends AbstractTableModel {

    static final String[] COLUMNS = {"", "schedule.column.name", "schedule.column.time", "schedule.column.description"};

    ArrayList items = new ArrayList();

    public void setItems(ArrayList list) {
        items = new ArrayList(list);
        fireTableDataChanged();
    }

    public ScheduleEntry getItem(int row) {
        return (ScheduleEntry) items.get(row);
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : Messages.getString(COLUMNS[column]);
    }

    public Class getColumnClass(int column) {
        // Declaring Icon for column 0 lets a table draw the marker as an image instead of as text.
        return column == 0 ? javax.swing.Icon.class : String.class;
    }

    public Object getValueAt(int row, int column) {
        ScheduleEntry e = getItem(row);
        switch (column) {
        case 0:
            // Only bit 0x8000 is tested: flags 0x8001 show the icon, while 0x0001 shows nothing.
            return (e.flags & 0x8000L) != 0 ? Icons.SELECT : null;
        case 1:
            return e.name;
        case 2:
            return e.time;
        default:
            return e.description;
        }
    }

    /** Writes the rows (without the marker column) as an HTML page. */
    public void exportHtml(File file, String title) throws IOException {
        // Both arrays are indexed by column: false for column 0 leaves the marker out, and the
        // time column is centred.
        boolean[] required = {false, true, true, true};
        int[] alignments = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.LEFT};
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            HtmlExport.wrapPage(title, HtmlExport.tableToHtml(this, true, "", new Hashtable(), required, alignments, null))
                .write(writer);
        } finally {
            // The file is closed in finally, also when building or writing the page throws.
            writer.close();
        }
    }
}
