/*
 * Renders byte counts in table cells by passing Number values through format. format divides by
 * the largest power of 1024 that is not above the count and keeps at most two fraction digits.
 */
package ds.operator.tables;

import ds.errmsg.Messages;
import ds.util.locale.NumberFormats;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a byte count right-aligned in the largest fitting unit: GB, MB, KB or bytes.
 */
public class SizeRenderer extends DefaultTableCellRenderer {

    public SizeRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        // Values that are not numbers fall back to their toString, and null gives an empty cell.
        setText(value instanceof Number ? format(((Number) value).longValue()) : (value == null ? "" : value.toString()));
    }

    public static String format(long bytes) {
        NumberFormat nf = NumberFormats.create();
        nf.setMaximumFractionDigits(2);
        // Example: 1,610,612,736 bytes is 1.5 × 2^30, so it shows as 1.5 plus the GB label. A
        // negative count fails every test and stays in bytes.
        if (bytes >= 1L << 30) {
            return nf.format(bytes / (double) (1L << 30)) + " " + Messages.get("common.gb");
        }
        if (bytes >= 1L << 20) {
            return nf.format(bytes / (double) (1L << 20)) + " " + Messages.get("common.mb");
        }
        if (bytes >= 1L << 10) {
            return nf.format(bytes / (double) (1L << 10)) + " " + Messages.get("common.kb");
        }
        return nf.format(bytes) + " " + Messages.get("common.bytes");
    }
}
