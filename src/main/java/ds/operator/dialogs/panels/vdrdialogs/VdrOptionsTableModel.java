/*
 * Adapts a list of VdrConfig records to a four-column Swing table: a name, two option bits shown
 * as check boxes, and a priority shown as text. setRows swaps in the backing list and fires row
 * insert or delete events for the size difference, then a full data-changed event. Edits come back
 * through setValueAt, which sets or clears bits in options or parses the priority, and marks the
 * owning dialog modified only when the value really changes. Only the row selected in the owner's
 * optionsTable is editable, and its priority cell only while the power-on bit is set.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.VdrConfig;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.util.table.BaseTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * Table model for the per-VM options of a VDR configuration.
 */
public final class VdrOptionsTableModel extends BaseTableModel
{
    /**
     * One width per column, in the same order as columnNames and columnClasses.
     */
    public static final int[] columnWidths = {240, 100, 100, 140};
    private static String[] columnNames =
    {
        Messages.getString("dialog.rvdrconfig.option.name"),
        Messages.getString("dialog.rvdrconfig.option.use.san.thin"),
        Messages.getString("dialog.rvdrconfig.option.poweron"),
        Messages.getString("dialog.rvdrconfig.option.priority")
    };

    /**
     * Shown in the priority column when priority is zero.
     */
    private final String defaultText = "1";

    /**
     * Backing list of VdrConfig objects; setRows replaces the reference rather than copying the
     * list.
     */
    List rows = new ArrayList();
    private VdrConfigDialog owner;
    private ApiClient api;
    /**
     * Cached size of rows, updated only by setRows; getRowCount and getRow rely on it, so changing
     * the list by other means leaves it stale.
     */
    private int rowCount = 0;
    private Class[] columnClasses =
    {
        String.class, JCheckBox.class, JCheckBox.class, String.class
    };

    public VdrOptionsTableModel(VdrConfigDialog parent)
    {
        this.owner = parent;
        // The parent must be non-null; its apiClient is read once here.
        this.api = parent.apiClient;
    }

    public final VdrConfig getRow(int row)
    {
        // Out-of-range indexes give null instead of throwing, unlike getValueAt and setValueAt,
        // which index the list directly.
        return (row < 0 || row >= rowCount) ? null : (VdrConfig) rows.get(row);
    }

    @Override
    public final int getRowCount()
    {
        return rowCount;
    }

    @Override
    public final Object getValueAt(int row, int col)
    {
        // Returned for any column outside 0 to 3.
        Object temp = "Error :(";
        VdrConfig dat = (VdrConfig) rows.get(row);

        switch (col)
        {
            case 0:
                temp = dat.name;
                break;
            case 1:
                // 0x20: use SAN thin provisioning
                temp = (dat.options & 0x20L) != 0;
                break;
            case 2:
                // 0x2: power on
                temp = (dat.options & 2L) != 0;
                break;
            case 3:
                // Example: priority 0 shows as "1", priority 5 shows as "5".
                temp = dat.priority == 0 ? defaultText : String.valueOf(dat.priority);
                break;
        }
        return temp;
    }

    @Override
    public final String getColumnName(int col)
    {
        // Any index at or above the column count yields the error text instead of a name.
        return col < getColumnCount() ? columnNames[col] : "Error :(";
    }

    @Override
    public final int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public final boolean isCellEditable(int row, int col)
    {
        boolean isEditable = false;

        // getSelectedRow returns -1 when nothing is selected, so then no cell is editable.
        int selectedRow = owner.optionsTable.getSelectedRow();
        VdrConfig dat = (VdrConfig) rows.get(row);

        if (row == selectedRow)
        {
            switch (col)
            {
                case 1:
                case 2:
                    isEditable = true;
                    break;
                case 3:
                    // Example: options 0x22 makes priority editable, 0x20 does not.
                    isEditable = (dat.options & 2L) != 0;
                    break;
            }
        }
        return isEditable;
    }

    @Override
    public final Class getColumnClass(int columnIndex)
    {
        return columnClasses[columnIndex];
    }

    @Override
    public final void fireTableDataChanged()
    {
        super.fireTableDataChanged();
    }

    public final void setRows(List rows)
    {
        // Size before the swap decides which event fires: 3 old and 5 new rows gives
        // rowsInserted(3, 4); 5 old and 2 new gives rowsDeleted(2, 4).
        int oldSize = this.rows.size();
        this.rows = rows;
        rowCount = this.rows.size();
        if (oldSize < rowCount)
            fireTableRowsInserted(oldSize, rowCount - 1);
        if (oldSize > rowCount)
            fireTableRowsDeleted(rowCount, oldSize - 1);

        // Sent after the row events so every cell is repainted from the new list.
        fireTableDataChanged();
    }

    @Override
    public final void setValueAt(Object obj, int row, int col)
    {
        VdrConfig data = (VdrConfig) rows.get(row);

        switch (col)
        {
            case 0:
                data.name = (String) obj;
                break;

            case 1:
                boolean b1 = ((Boolean) obj).booleanValue();
                // Comparing with the current bit first means re-setting the same value does not
                // mark the dialog modified.
                if (b1 != ((data.options & 0x20L) != 0))
                    owner.setModified(true);
                if (b1)
                    data.options |= 0x20L;
                else
                    data.options &= ~0x20L;
                break;

            case 2:
                boolean b2 = ((Boolean) obj).booleanValue();
                if (b2 != ((data.options & 2L) != 0))
                    owner.setModified(true);
                if (b2)
                    data.options |= 2L;
                else
                    data.options &= ~2L;
                break;

            case 3:
                // Long.parseLong throws NumberFormatException on non-numeric text, and the
                // priority is then left unchanged.
                long priority = Long.parseLong((String) obj);
                if (priority != data.priority)
                    owner.setModified(true);
                data.priority = priority;
                break;
        }
    }
}
