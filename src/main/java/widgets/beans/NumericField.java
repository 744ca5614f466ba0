/*
 * Keeps a number as the text of one right-aligned field. Typed input passes NumberDocument, which
 * checks the whole text the insert would produce. Values set from code go through setValueText,
 * whose setting flag lets them skip that check. The filter and format() both use the default
 * locale's decimal separator, so typed text parses back. Up and Down step the value and clamp it
 * to the range; typed text is not clamped, and isInRange reports whether it lies in the range.
 */
package widgets.beans;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Number entry with a range, a number of decimals and a step for the Up/Down keys. The text is
 * the value: empty text reads as 0. model, numberField and valueField are one and the same field.
 */
public class NumericField extends JPanel {

    public final NumberText numberField = new NumberText();
    public final NumberText valueField = numberField;
    public final NumberText model = numberField;

    private double minimum = 0.0;
    private double maximum = Double.MAX_VALUE;
    private double stepSize = 1.0;
    private int decimals = 0;
    private int maxLength = 0;
    /**
     * True only while setValueText writes the text, so NumberDocument inserts formatted values
     * unfiltered.
     */
    private boolean setting = false;

    public NumericField() {
        super(new BorderLayout());
        // Replaces the field's default document so the filter applies from here on; setValue below
        // then writes the starting 0.
        numberField.setDocument(new NumberDocument());
        numberField.setHorizontalAlignment(JTextField.RIGHT);
        numberField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_UP)
                    step(stepSize);
                else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    step(-stepSize);
            }
        });
        add(numberField, BorderLayout.CENTER);
        setValue(0.0);
    }

    /** The text field that holds the value. */
    public final class NumberText extends JTextField {

        public double getValue() {
            String s = getText().trim();
            if (s.length() == 0)
                return 0.0;
            try {
                // Parsing stops at the first character it cannot read; text with nothing readable,
                // such as a lone minus, throws and reads as 0.
                return format().parse(s).doubleValue();
            } catch (ParseException e) {
                return 0.0;
            }
        }

        public double getNumber() {
            return getValue();
        }
    }

    /** Accepts digits, one decimal separator when decimals are allowed, and a leading minus. */
    private final class NumberDocument extends PlainDocument {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null)
                return;
            if (setting) {
                super.insertString(offs, str, a);
                return;
            }
            String text = getText(0, getLength());
            // The text as it would be after the insert, so a paste is judged as a whole against
            // what is already there.
            String result = text.substring(0, offs) + str + text.substring(offs);
            // The limit counts every character, minus and separator included.
            if (maxLength > 0 && result.length() > maxLength)
                return;
            char sep = new DecimalFormatSymbols().getDecimalSeparator();
            int seps = 0;
            int fraction = 0;
            // With 2 decimals and '.', inserting "34" after "1.2" gives "1.234": the separator is
            // skipped once, then 2, 3 and 4 count fraction 1, 2 and 3, and 3 exceeds 2, so the
            // insert is refused. A second separator is not skipped, because seps is no longer 0,
            // and fails the digit test.
            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);
                // A minus passes only as the first character and only when the minimum is
                // negative.
                if (c == '-' && i == 0 && minimum < 0)
                    continue;
                if (c == sep && decimals > 0 && seps++ == 0)
                    continue;
                if (c < '0' || c > '9')
                    return;
                if (seps > 0 && ++fraction > decimals)
                    return;
            }
            super.insertString(offs, str, a);
        }
    }

    private DecimalFormat format() {
        DecimalFormat f = new DecimalFormat();
        f.setGroupingUsed(false);
        // Rounds half-even, DecimalFormat's default: with 0 decimals, 2.5 shows as 2 and 3.5 as 4.
        f.setMaximumFractionDigits(decimals);
        return f;
    }

    private void step(double delta) {
        // At value 9, step 1 and maximum 9, min(9, 10) gives 9, so Up stays at 9.
        double v = Math.max(minimum, Math.min(maximum, numberField.getValue() + delta));
        setValue(v);
    }

    public void setValue(double value) {
        setValueText(format().format(value));
    }

    public void setValue(long value) {
        setValue((double) value);
    }

    public void setValue(int value) {
        setValue((double) value);
    }

    /** Sets the text as given, past the input filter. */
    public void setValueText(String text) {
        setting = true;
        try {
            numberField.setText(text);
        } finally {
            // Reset in finally so a failing setText cannot leave the filter off.
            setting = false;
        }
    }

    /** A value below the new minimum (such as the starting 0) becomes the minimum. */
    public void setMinimum(double minimum) {
        this.minimum = minimum;
        if (numberField.getValue() < minimum)
            setValue(minimum);
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public double getMaximum() {
        return maximum;
    }

    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    /** Allowed digits after the decimal separator; the current value is shown again. */
    public void setDecimals(int decimals) {
        this.decimals = decimals;
        // Reformats to the new decimals: 1.25 becomes 1 when decimals drop to 0. Empty text stays
        // empty.
        if (numberField.getText().trim().length() > 0)
            setValue(numberField.getValue());
    }

    /** 0 = whole numbers, 1 = decimals allowed. */
    public int getValueType() {
        return decimals == 0 ? 0 : 1;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMaxDigits(int digits) {
        setMaxLength(digits);
    }

    public void setColumns(int columns) {
        numberField.setColumns(columns);
        revalidate();
    }

    public void setDisplayColumns(int columns) {
        setColumns(columns);
    }

    public boolean isInRange() {
        double v = numberField.getValue();
        return v >= minimum && v <= maximum;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        numberField.setEnabled(enabled);
    }

    public void requestFocus() {
        numberField.requestFocus();
    }
}
