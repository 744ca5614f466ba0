/*
 * Feeds a Swing table with monitor entries in four read-only columns: type icon, client name,
 * start time and description. setEntries removes the first type 3 entry from the incoming list and
 * sorts the rest with MonitorTableBase.sortEntries. It then appends that entry's counts to the
 * description of whichever row ends up first. getValueAt builds cell values on each request,
 * prefixing the description of subtype 11 entries with a localized text. configureColumns sets
 * matching widths on a JTable.
 */
package ds.operator.tables.monitor;

import ds.api.MonitorEntry;
import ds.errmsg.Messages;
import ds.operator.tables.TypeIconValue;
import ds.util.DateValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Basic table model for simple client activity monitoring.
 */
final public class SimpleMonitorTable extends MonitorTableBase
{
    /**
     * Index-aligned with columnNames, and getColumnCount reads only this list.
     */
    private static final List columnClasses = new ArrayList();
    private static final List columnNames = new ArrayList();
    
    static{
        columnClasses.add(ImageIcon.class);
        columnClasses.add(String.class);
        columnClasses.add(String.class);
        columnClasses.add(String.class);
        columnNames.add(" ");
        columnNames.add(Messages.text("table.monitor.dsclient"));
        columnNames.add(Messages.text("table.monitor.start"));
        columnNames.add(Messages.text("table.monitor.description"));
    }
    
    public final Class getColumnClass(int column) { return (Class) columnClasses.get(column); }
    public final int getColumnCount() { return columnClasses.size(); }
    public final String getColumnName(int column) { return (String) columnNames.get(column); }
    public final MonitorEntry getEntry(int row) { return (MonitorEntry) entries.get(row); }

    public final int getRowCount()
    {
        return entries.size();
    }

    private List entries = new ArrayList();

    public final void clear()
    {
        entries.clear();
    }

    public final Object getValueAt(int row, int column)
    {
        // Rows at or beyond the end yield null instead of throwing.
        if(row >= entries.size()) return null;

        MonitorEntry entry = (MonitorEntry) entries.get(row);

        switch(column){
        case 0: return new TypeIconValue((int) entry.type, (int) entry.subtype);
        case 1: return entry.name;
        case 2: return new DateValue(entry.start.getTime());
        case 3: {
            int subtype = (int)entry.subtype;
            String prefix = "";
            // Only subtype 11 gets a prefix. Every other entry shows its description as stored.
            if(subtype == 11) prefix = Messages.text("table.monitor.CDPProcess");
            return prefix + entry.description;
        }
        }
        return null;
    }

    /**
     * Changes the caller's list by removing an entry and extending a description in place, then
     * copies it into entries.
     */
    public final void setEntries(List newEntries)
    {
        // These stay zero when no type 3 entry is present, and the summary then shows three zeros.
        long files = 0;
        long blocks = 0;
        long saActivities = 0;

        for(int i = 0;i < newEntries.size();i++){
            MonitorEntry entry = (MonitorEntry) newEntries.get(i);
            // Only the first type 3 entry is read and removed. The break also stops the loop
            // before it reaches the shifted remainder of the list.
            if(entry.type == 3){
                files = entry.fileCount;
                blocks = entry.blockCount;
                saActivities = entry.subtype;
                newEntries.remove(i);
                break;
            }
        }
        sortEntries(newEntries);

        // When the list is empty after the removal, no summary is written anywhere.
        if(newEntries.size() > 0){
            MonitorEntry firstEntry = (MonitorEntry) newEntries.get(0);
            String description =
                    Messages.format("table.monitor.summary.sysactactivity",
                        new Object[]{new Long(files), new Long(blocks), new Long(saActivities)});
            // After sorting, the first row is the type 109 entry with the lowest group id if one
            // exists, otherwise the entry with the earliest start.
            firstEntry.description += "  (" + description + ")";
        }

        entries.clear();
        entries.addAll(newEntries);
    }

    /**
     * Expects four columns in model order, with the icon column fixed at 32 pixels.
     */
    public final void configureColumns(JTable table)
    {
        TableColumn column;
        
        column = table.getColumnModel().getColumn(0);
        column.setPreferredWidth(32);
        column.setMinWidth(32);
        column.setMaxWidth(32);

        column = table.getColumnModel().getColumn(1);
        column.setPreferredWidth(160);

        column = table.getColumnModel().getColumn(2);
        column.setPreferredWidth(150);

        column = table.getColumnModel().getColumn(3);
        column.setPreferredWidth(540);
        
    }
}
