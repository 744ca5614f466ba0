package ds.operator.tables.statscan;

import ds.errmsg.Messages;
import ds.util.locale.NumberFormats;

import java.text.NumberFormat;

/**
 * Axis labels for the statistical scan chart. A row's key is the upper size bound of its range in
 * bytes; -1 marks the open top range.
 */
public final class StatScanLabels
{
    private static NumberFormat format = NumberFormats.getFormat();

    public static String labelFor(long key)
    {
        if(key < 0)
            return Messages.text("StatScanChart.label.larger");
        // The largest unit that divides the bound exactly, as the table's range labels do.
        if(key != 0 && key >> 30 << 30 == key)
            return "< " + format.format(key >> 30) + " " + Messages.text("common.gb");
        if(key != 0 && key >> 20 << 20 == key)
            return "< " + format.format(key >> 20) + " " + Messages.text("common.mb");
        if(key != 0 && key >> 10 << 10 == key)
            return "< " + format.format(key >> 10) + " " + Messages.text("common.kb");
        return "< " + format.format(key) + " " + Messages.text("common.bytes");
    }
}
