/*
 * Table model over a copy of the ScheduleClient list given to setItems; column 0 is always empty
 * and column 1 joins number and name.
 */
package ds.operator.schedule.model;

import ds.api.ScheduleClient;
import ds.errmsg.Messages;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Clients of a schedule entry (ScheduleClient): a narrow blank column, then number and name.
 */
public class ClientModel extends AbstractTableModel {

    ArrayList items = new ArrayList();

    public void setItems(ArrayList list) {
        items = new ArrayList(list);
        fireTableDataChanged();
    }

    public ScheduleClient getItem(int row) {
        return (ScheduleClient) items.get(row);
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : Messages.getString("common.clientno");
    }

    public Object getValueAt(int row, int column) {
        // Number and name are joined with two spaces, e.g. client 12 named Office shows "12
        // Office".
        return column == 0 ? "" : getItem(row).clientNo + "  " + getItem(row).name;
    }
}
