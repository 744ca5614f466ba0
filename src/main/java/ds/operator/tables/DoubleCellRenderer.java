/*
 * Table cell renderer that right-aligns its text and formats numbers with exactly two fraction
 * digits.
 */
package ds.operator.tables;

import ds.util.locale.NumberFormats;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a decimal number right-aligned with two fraction digits.
 */
public class DoubleCellRenderer extends DefaultTableCellRenderer {

    public DoubleCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        if (value instanceof Number) {
            NumberFormat nf = NumberFormats.create();
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            // Any Number is shown through its double value, e.g. 2 as 2.00 and 3.14159 as 3.14;
            // separators follow the format that NumberFormats.create returns.
            setText(nf.format(((Number) value).doubleValue()));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}
