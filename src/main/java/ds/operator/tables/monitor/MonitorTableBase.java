/*
 * Defines the contract shared by the monitor table models and supplies the ordering their
 * setEntries methods use.
 */
package ds.operator.tables.monitor;

import ds.api.MonitorEntry;
import ds.util.table.BaseTableModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;

/**
 * Provides basic structure for all monitor tables.
 */
abstract public class MonitorTableBase extends BaseTableModel
{
    abstract public void setEntries(List entries);
    abstract public void clear();
    abstract public MonitorEntry getEntry(int row);
    /**
     * Every cell in every monitor table is read-only.
     */
    public boolean isCellEditable(int row, int column) { return false; }
    abstract public void configureColumns(JTable table);

    /** Sorts the given entries: type 109 entries first by group id, the rest by start time */
    protected static void sortEntries(final List entries)
    {
        // Sorts in place with Collections.sort, which is stable, so entries that compare equal
        // keep their incoming order. For example, type 109 entries with group ids 7 and 2 plus one
        // other entry come out in the order 2, 7, other.
        Collections.sort(entries,
                new Comparator()
                {
                    public final int compare(Object o1, Object o2)
                    {
                        MonitorEntry a1 = (MonitorEntry) o1;
                        MonitorEntry a2 = (MonitorEntry) o2;

                        boolean a1sys = (a1.type == 109);
                        boolean a2sys = (a2.type == 109);

                        if(a1sys && a2sys){
                            // Group ids are compared explicitly rather than subtracted, so large
                            // long values cannot overflow into the wrong sign.
                            return (a1.groupId < a2.groupId) ? -1 : ((a1.groupId == a2.groupId) ? 0 : 1);
                        }
                        if(a1sys)
                            return -1;
                        if(a2sys)
                            return 1;

                        // Entries other than type 109 are ordered by their start field's own
                        // compareTo, so start must be non-null for them.
                        return a1.start.compareTo(a2.start);
                    }
                });
    }
}
