package widgets.beans;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Time of day entry as "HH:mm:ss" text. The callers parse the text themselves
 * (SwingUtils.parseTimeOfDay); field and textField are the same text field.
 */
public class TimeField extends JPanel {

    public final StyledTextField field;
    public final StyledTextField textField;

    public TimeField() {
        super(new BorderLayout());
        field = new StyledTextField();
        textField = field;
        field.setColumns(6);
        field.setMaxLength(8);
        field.setMinimumSize(new Dimension(70, 20));
        add(field, BorderLayout.CENTER);
        setTime("00:00:00");
    }

    /** Shows the time of day of the date; null shows midnight. */
    public void setDate(Date date) {
        setTime(date == null ? "00:00:00" : new SimpleDateFormat("HH:mm:ss").format(date));
    }

    public void setTime(String time) {
        field.setText(time);
        field.setShaded(true);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public void requestFocus() {
        field.requestFocus();
    }
}
