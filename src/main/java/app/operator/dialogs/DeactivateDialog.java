/*
 * Lets the user choose when a subscription licence ends on deactivation. It shows the current
 * expiry, or N/A when the expiry is null or zero, plus a checkbox that enables a date picker. The
 * picker starts at the known expiry and stays disabled until the box is ticked. OK and Cancel
 * store 1 and 0 through setResult; the caller then reads dateCheck, datePicker and selectedDate.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.DateTime;
import ds.util.windows.BaseDialog;
import widgets.beans.DatePickerPanel;

import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Asks when a subscription licence ends on deactivation: at once, or (dateCheck) at the end of
 * the day picked in datePicker. After OK (result 1) selectedDate holds the moment OK was pressed.
 */
public final class DeactivateDialog extends BaseDialog {

    public JCheckBox dateCheck = new JCheckBox(Messages.getString("deactivate.later"));
    public DatePickerPanel datePicker = new DatePickerPanel();
    public Date selectedDate;

    public DeactivateDialog(DSOperator owner, boolean modal, Date expiry) {
        super(owner, true);
        setTitle(Messages.getString("deactivate.title"));
        // A null expiry and a zero timestamp are both treated as unknown, so the picker keeps its
        // own initial date.
        if (expiry != null && expiry.getTime() != 0L) {
            datePicker.setDate(expiry);
        }
        datePicker.setOwner(this);
        datePicker.setEnabled(false);
        // The picker follows the checkbox on every click, enabled only while the box is ticked.
        dateCheck.addActionListener(e -> datePicker.setEnabled(dateCheck.isSelected()));
        getContentPane().setLayout(new GridBagLayout());
        JLabel current = new JLabel(expiry == null || expiry.getTime() == 0L ? "N/A" : dateText(expiry));
        FormRows.row(getContentPane(), 0, "deactivate.expiry", current);
        FormRows.line(getContentPane(), 1, dateCheck, false);
        FormRows.row(getContentPane(), 2, "deactivate.date", datePicker);
        JButton ok = FormRows.button("button.ok", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> {
            // Set only on OK, so selectedDate stays null after Cancel.
            selectedDate = new Date();
            close(1);
        });
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 3, ok, cancel);
        pack();
    }

    private static String dateText(Date date) {
        // The date is formatted by DateTime's toString from its millisecond time.
        DateTime d = new DateTime();
        d.setTime(date.getTime());
        return d.toString();
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
