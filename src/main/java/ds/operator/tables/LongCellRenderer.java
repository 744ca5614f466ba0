/*
 * Table cell renderer that right-aligns numbers as whole values formatted by NumberFormats.create.
 */
package ds.operator.tables;

import ds.util.locale.NumberFormats;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a whole number right-aligned with grouping.
 */
public class LongCellRenderer extends DefaultTableCellRenderer {

    public LongCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        // longValue drops any fraction, so 2.9 shows as 2; other values show their toString text,
        // and null shows nothing.
        setText(value instanceof Number ? NumberFormats.create().format(((Number) value).longValue())
            : (value == null ? "" : value.toString()));
    }
}
