/*
 * Presents one row per ScanStats object plus a final row of their field-wise sums, in twenty-three
 * read-only columns. Besides the file columns, it shows protected size, files per generation, the
 * delta ratio and deltas per master. setRows stores the list, rebuilds the reused total object and
 * fires Swing change events. getValueAt computes each cell from the stored row or the total when
 * asked. getStats and getTotal serve the same objects through StatsSource for a range label model.
 */
package ds.operator.tables.statscan;

import ds.api.ScanStats;
import ds.errmsg.Messages;
import ds.util.table.BaseTableModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Table for protected generation statistics.
 */
final public class ProtectedStatsTable extends BaseTableModel implements StatsSource {

	/**
	 * Held by reference from setRows, and rowCount mirrors its size.
	 */
	private ArrayList rows = new ArrayList(0);
	/**
	 * Sum of all rows, shown as the extra last row. It is zeroed and refilled on every setRows
	 * call.
	 */
	private ScanStats total = new ScanStats();
	private int rowCount = 0;

	public final ScanStats getStats(int row) {
	    // Any index at or past rowCount returns the total, which is how the extra last row is
	    // served.
	    if(row >= rowCount) return total;
	    else return (ScanStats)rows.get(row);
    }

	public final int getRowCount() {
		// Counts the total row as well, so an empty table still has one row of zeros.
		return rowCount + 1;
	}

	private static String[] columnNames =
	{
        Messages.text("table.statisticalscan.files"),
        Messages.text("table.statisticalscan.files.p"),
        Messages.text("table.statisticalscan.protectedsize"),
        Messages.text("table.statisticalscan.protectedsize.p"),
        Messages.text("table.statisticalscan.storedsize"),
        Messages.text("table.statisticalscan.storedsize.p"),
        Messages.text("table.statisticalscan.generations"),
        Messages.text("table.statisticalscan.libraries"),
        Messages.text("table.statisticalscan.libraries.p"),
        Messages.text("table.statisticalscan.masters"),
        Messages.text("table.statisticalscan.masters.p"),
        Messages.text("table.statisticalscan.mastersize"),
        Messages.text("table.statisticalscan.mastersize.p"),
        Messages.text("table.statisticalscan.deltas"),
        Messages.text("table.statisticalscan.deltas.p"),
        Messages.text("table.statisticalscan.deltasize"),
        Messages.text("table.statisticalscan.deltasize.p"),
        Messages.text("table.statisticalscan.deltaradio.p"),
        Messages.text("table.statisticalscan.avg.deltas"),
        Messages.text("table.statisticalscan.avg.blocks"),
        Messages.text("table.statisticalscan.avg.delta.newblocks"),
        Messages.text("table.statisticalscan.avg.delta.clusters"),
        Messages.text("table.statisticalscan.twins")
	};

    /**
     * One class per entry in columnNames, in the same order. Getting these out of step mislabels
     * the cell types that renderers receive.
     */
    private Class[] columnClasses =
    {
        Long.class, Float.class, Long.class, Float.class, Long.class, Float.class,
        Float.class, Long.class, Float.class, Long.class, Float.class, Long.class,
        Float.class, Long.class, Float.class, Long.class, Float.class, Float.class,
        Float.class, Float.class, Float.class, Float.class, Long.class
    };

	public final String getColumnName(int column) {
		return (column < getColumnCount()) ? columnNames[column] : "Error :(";
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final Object getValueAt(int row, int column) {

		// Row rowCount is the total row and is allowed. Rows beyond it and out-of-range columns
		// yield null.
		if(row > rowCount || column < 0 || column >= getColumnCount())
		    return null;

        ScanStats stats;
        if(row < rows.size()){
            stats = (ScanStats)rows.get(row);
        }else{
            stats = total;
        }

		switch(column)
        {
		case 0: return new Long(stats.files);
		// Share of all files: 25 out of a total of 200 gives 12.5, and the total row gives 100
		// when the total is nonzero.
		case 1: return new Float(ratio(stats.files * 100, total.files));
		// Protected size is shown in units of 2^20, truncated. Column 3 gives its percentage of
		// the total protected size.
		case 2: return new Long(stats.protectedSize >> 20);
		case 3: return new Float(ratio(stats.protectedSize * 100, total.protectedSize));
		case 4: return new Long(stats.storedSize >> 20);
		case 5: return new Float(ratio(stats.storedSize * 100, total.storedSize));
		// Files per generation, not a percentage: 600 files over 4 generations gives 150.
		case 6: return new Float(ratio(stats.files, (long) stats.generations));
        case 7: return new Long(stats.libraries);
        // This and the later percentage columns divide by the same row's files, stored size or
        // masters, not by the total.
        case 8: return new Float(ratio(stats.libraries * 100, stats.files));
        case 9: return new Long(stats.masters);
        case 10: return new Float(ratio(stats.masters * 100, stats.files));
        case 11: return new Long(stats.masterSize >> 20);
        case 12: return new Float(ratio(stats.masterSize * 100, stats.storedSize));
        case 13: return new Long(stats.deltas);
        case 14: return new Float(ratio(stats.deltas * 100, stats.files));
        case 15: return new Long(stats.deltaSize >> 20);
        case 16: return new Float(ratio(stats.deltaSize * 100, stats.storedSize));
        // Percentage from the summed part and total fields: a part of 30 over a total of 120 gives
        // 25.
        case 17: return new Float(ratio(stats.deltaRatioPart * 100, stats.deltaRatioTotal));
        // Average deltas per master, so 9 deltas over 3 masters gives 3.
        case 18: return new Float(ratio(stats.deltas, stats.masters));
        case 19: return new Float(ratio(stats.blocks, stats.files));
        case 20: return new Float(ratio(stats.newBlocks, stats.deltas));
        case 21: return new Float(ratio(stats.clusters, stats.deltas));
        case 22: return new Long(stats.twins);
		}
		return "Error :(";
	}

	/**
	 * Returns 0 instead of dividing by zero, so empty rows and generation-free rows show 0.
	 */
	private static final float ratio(long a, long b)
	{
	    if(b != 0)
	        return ((float)a / b);
	    return 0;
    }

    /**
     * The list is kept, not copied, so later changes the caller makes to it reach the table
     * without any event.
     */
    public final void setRows(ArrayList newRows)
    {
        int oldRowCount = rowCount;
        rowCount = newRows.size();
        rows = newRows;
        
        // Every accumulated field is zeroed first, because total is reused and would otherwise
        // keep earlier sums.
        total.libraries = 0;
        total.storedSize = 0;
        total.files = 0;
        total.deltas = 0;
        total.masterSize = 0;
        total.masters = 0;
        total.newBlocks = 0;
        total.blocks = 0;
        total.deltaSize = 0;
        total.twins = 0;
        total.clusters = 0;
        total.generations = 0;
        total.deltaRatioPart = 0;
        total.deltaRatioTotal = 0;
        total.protectedSize = 0;
        total.dsSize = 0;

        // Adds each row's fields into total. The protected size, generation and delta ratio sums
        // feed the columns specific to this table.
        for(Iterator it = rows.iterator();it.hasNext();){
            ScanStats row = (ScanStats) it.next();
            total.files += row.files;
            total.masters += row.masters;
            total.deltaSize += row.deltaSize;
            total.clusters += row.clusters;
            total.storedSize += row.storedSize;
            total.libraries += row.libraries;
            total.masterSize += row.masterSize;
            total.deltas += row.deltas;
            total.blocks += row.blocks;
            total.newBlocks += row.newBlocks;
            total.twins += row.twins;
            total.protectedSize += row.protectedSize;
            total.dsSize += row.dsSize;
            total.deltaRatioPart += row.deltaRatioPart;
            total.deltaRatioTotal += row.deltaRatioTotal;
            total.generations += row.generations;
        }
        
        // Row events compare data row counts only. The final full data change makes the total row
        // repaint too.
        if(rowCount < oldRowCount)
            fireTableRowsDeleted(rowCount, oldRowCount - 1);

        if(rowCount > oldRowCount)
            fireTableRowsInserted(oldRowCount, rowCount - 1);

        // Fired on every call so that rows kept in place also repaint with their new values.
        fireTableDataChanged();
    }

    public final Class getColumnClass(int columnIndex)
    {
        return columnClasses[columnIndex];
    }

    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public final ScanStats getTotal()
    {
        return total;
    }
}
