/*
 * Feeds a Swing table with monitor entries in five read-only columns: type icon, client name,
 * start time, group id and description. setEntries pulls every type 3 entry out of the incoming
 * list and sorts the rest with the shared comparator of MonitorTableBase. It then appends, to each
 * leading type 109 row, the counts of the type 3 entry whose group id matches. getValueAt converts
 * a stored entry into cell values on each request, and configureColumns sizes the five columns of
 * a JTable built on this model.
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
 * Table model for client activity monitoring with a leaf id column.
 */
final public class DetailedMonitorTable extends MonitorTableBase
{
    /**
     * Column types and header texts share one index. Both lists are filled once at class load and
     * must stay equal in length, because getColumnCount reads only the classes list.
     */
    private static final List columnClasses = new ArrayList();
    private static final List columnNames = new ArrayList();

    static{
        columnClasses.add(ImageIcon.class);
        columnClasses.add(String.class);
        columnClasses.add(String.class);
        columnClasses.add(Long.class);
        columnClasses.add(String.class);
        columnNames.add(" ");
        columnNames.add(Messages.text("table.monitor.dsclient"));
        columnNames.add(Messages.text("table.monitor.start"));
        columnNames.add(Messages.text("table.monitor.leafid"));
        columnNames.add(Messages.text("table.monitor.description"));
    }

    public final Class getColumnClass(int column) { return (Class) columnClasses.get(column); }
    public final int getColumnCount() { return columnClasses.size(); }
    public final String getColumnName(int column) { return (String) columnNames.get(column); }
    /**
     * Throws for a row outside the list, unlike getValueAt, which returns null.
     */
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
        // Rows at or past the end yield null instead of throwing.
        if(row >= entries.size()) return null;

        MonitorEntry entry = (MonitorEntry) entries.get(row);

        switch(column){
        case 0: return new TypeIconValue((int) entry.type, (int) entry.subtype);
        case 1: return entry.name;
        case 2: return new DateValue(entry.start.getTime());
        // The group id becomes text with three trailing spaces appended, so 42 is shown as "42
        // ".
        case 3: return entry.groupId + "   ";
        case 4: return entry.description;
        }
        return null;
    }
    
    /**
     * Changes the caller's list: type 3 entries are removed from it and descriptions of its
     * entries are extended in place. The list is then copied into entries.
     */
    public final void setEntries(List newEntries)
    {
        // 1. collecting system entries
        List systemEntries = new ArrayList();
        for(int i = 0;i < newEntries.size();i++){
            MonitorEntry entry = (MonitorEntry) newEntries.get(i);
            if(entry.type == 3){
                systemEntries.add(entry);
                // Stepping i back after the removal keeps the element that slid into position i
                // from being skipped.
                newEntries.remove(i);
                i--;
            }
        }

        // 1.1. sorting remaining entries
        sortEntries(newEntries);

        // 2. adding system summary to SA entries
        for(int i = 0;i < newEntries.size();i++){
            MonitorEntry sa = (MonitorEntry) newEntries.get(i);
            // Sorting puts every type 109 entry ahead of all others, so the first entry of another
            // type ends the scan.
            if(sa.type != 109) break;
            long id = sa.groupId;
            // looking for system summary
            for(int j = 0;j < systemEntries.size();j++){
                MonitorEntry summary = (MonitorEntry) systemEntries.get(j);
                // Only the first type 3 entry with an equal group id is used. A type 109 row with
                // no match keeps its description unchanged.
                if(summary.groupId == id){
                    String description =
                            Messages.format("table.monitor.summary.sysactactivity",
                                new Object[]{new Long(summary.fileCount),
                                    new Long(summary.blockCount),
                                    new Long(summary.subtype)});
                    // The summary gives the matching entry's file count, block count and subtype,
                    // in that order, in parentheses after the existing description.
                    sa.description += "  (" + description + ")";
                    break;
                }
            }
        }

        // 3. setting entries
        entries.clear();
        // Entries are replaced wholesale, and this method fires no table event itself.
        entries.addAll(newEntries);
    }

    /**
     * Assumes the column model still holds the five model columns in order. The icon column is
     * fixed at 32 pixels, while the others only get preferred widths.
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
        column.setPreferredWidth(80);

        column = table.getColumnModel().getColumn(4);
        column.setPreferredWidth(540);

    }
}
