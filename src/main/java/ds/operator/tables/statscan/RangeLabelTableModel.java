/*
 * Supplies a single-column table of range labels for any StatsSource, with one label for each of
 * its rows, including the total. Each label is built from the bound of that row and the bound of
 * the row before it. Byte values are rendered in the largest unit that divides them exactly.
 */
package ds.operator.tables.statscan;

import ds.api.ScanStats;
import ds.errmsg.Messages;
import ds.util.locale.NumberFormats;
import ds.util.table.BaseTableModel;

import java.text.NumberFormat;

/**
 * Special table model for generating bound labels.
 */
final public class RangeLabelTableModel extends BaseTableModel
{
    public final int getRowCount()
    {
        // Follows the source's count, which already includes its total row.
        return source.getRowCount();
    }

    public final String getColumnName(int column)
    {
        return "";
    }

    public final int getColumnCount()
    {
        return 1;
    }

    private StatsSource source;
    private static NumberFormat format = NumberFormats.getFormat();

    /**
     * Picks the largest unit that divides the value exactly. For example, 3,145,728 shifts to 3 at
     * 2^20 with nothing lost and gets the MB text, while 1,536 is not a multiple of 1024 and is
     * printed in bytes.
     */
    private static String formatBytes(long val)
    {
        if(val >> 30 << 30 == val)
            return format.format(val >> 30) + " " + Messages.text("common.gb");
        if(val >> 20 << 20 == val)
            return format.format(val >> 20) + " " + Messages.text("common.mb");
        if(val >> 10 << 10 == val)
            return format.format(val >> 10) + " " + Messages.text("common.kb");
        if(val == 0)
            return "0";
        return format.format(val) + " " + Messages.text("common.bytes");
    }

    public final Object getValueAt(int row, int column)
    {
        ScanStats currentBound = source.getStats(row);

        // The last source row is the total and gets a fixed label whatever its bound.
        if(row == source.getRowCount() - 1) return Messages.text("common.total");

        // The first data row has no lower bound, so only its upper bound is shown.
        if(row == 0) return " < " + formatBytes(currentBound.bound);

        ScanStats previousBound = source.getStats(row - 1);

        // A bound of -1 marks a row with no upper limit, which is labelled only by the previous
        // bound. Otherwise the label is a half-open interval from the previous bound.
        if(currentBound.bound == -1)
            return formatBytes(previousBound.bound) + " < ";
        else
            return "[" + formatBytes(previousBound.bound) + ", " + formatBytes(currentBound.bound) + ")";
    }

    public final Class getColumnClass(int columnIndex)
    {
        return String.class;
    }

    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public RangeLabelTableModel(StatsSource source)
    {
        this.source = source;
    }
}
