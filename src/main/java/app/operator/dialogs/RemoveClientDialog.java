/*
 * Collects the options for removing one client; the caller reads result, isConfirmed, the
 * checkboxes and getReason after the dialog closes. The force box can be ticked only when admin is
 * true. updateChecks keeps notify and delete enabled only while force is ticked; it runs once in
 * the constructor and again on each click of force. Remove sets result 1 and Cancel sets 0. Any
 * other way of closing leaves result at its initial 0, because only close assigns it.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Asks how a client is removed: confirmed (the storage levels are checked first), forced (only an
 * administrator; then notify the client and delete its data), and the reason. result is 1 after
 * Remove.
 */
public final class RemoveClientDialog extends BaseDialog {

    public int result;
    public JCheckBox confirmCheck;
    public JCheckBox forceCheck = new JCheckBox(Messages.getString("removeclient.force"));
    public JCheckBox notifyCheck = new JCheckBox(Messages.getString("removeclient.notify"));
    public JCheckBox deleteCheck = new JCheckBox(Messages.getString("removeclient.delete"));
    private JTextField reasonField = new JTextField(28);

    public RemoveClientDialog(DSOperator owner, String clientName, boolean admin) {
        super(owner, true);
        setTitle(Messages.format("removeclient.title", clientName));
        confirmCheck = new JCheckBox(Messages.format("removeclient.confirm", clientName));
        forceCheck.setEnabled(admin);
        forceCheck.addActionListener(e -> updateChecks());
        // Force starts unticked, so this first call leaves notify and delete disabled until force
        // is ticked.
        updateChecks();
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, confirmCheck, false);
        FormRows.line(getContentPane(), 1, forceCheck, false);
        FormRows.line(getContentPane(), 2, notifyCheck, false);
        FormRows.line(getContentPane(), 3, deleteCheck, false);
        FormRows.row(getContentPane(), 4, "removeclient.reason", reasonField);
        JButton remove = FormRows.button("button.remove", Icons.DELETE);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        remove.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 5, remove, cancel);
        pack();
    }

    public boolean isConfirmed() {
        return confirmCheck.isSelected();
    }

    public String getReason() {
        return reasonField.getText();
    }

    /** Notify and delete go with a forced removal only. */
    private void updateChecks() {
        // Unticking force disables notify and delete but does not clear them, so a tick already
        // set stays selected.
        notifyCheck.setEnabled(forceCheck.isSelected());
        deleteCheck.setEnabled(forceCheck.isSelected());
    }

    private void close(int code) {
        // This public result field is separate from BaseDialog's setResult value and is set only
        // here.
        result = code;
        setVisible(false);
        dispose();
    }
}
