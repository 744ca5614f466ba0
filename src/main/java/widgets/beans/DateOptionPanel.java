package widgets.beans;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A check box with a label that switches a date picker on and off. While the box cannot be
 * toggled (checkable false) the picker stays usable.
 */
public class DateOptionPanel extends JPanel {

    public JCheckBox checkBox;
    public boolean checkable = true;
    private DatePickerPanel datePicker;

    public DateOptionPanel() {
        super(new BorderLayout());
        checkBox = new JCheckBox();
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updatePicker();
            }
        });
        add(checkBox, BorderLayout.CENTER);
    }

    public void setCheckEnabled(boolean enabled) {
        checkable = enabled;
        checkBox.setEnabled(enabled);
        updatePicker();
    }

    public void setDatePicker(DatePickerPanel picker) {
        datePicker = picker;
        updatePicker();
    }

    public void setLabel(String label) {
        checkBox.setText(label);
    }

    public void addActionListener(ActionListener listener) {
        checkBox.addActionListener(listener);
    }

    private void updatePicker() {
        if (datePicker != null)
            datePicker.setEnabled(checkBox.isSelected() || !checkable);
    }
}
