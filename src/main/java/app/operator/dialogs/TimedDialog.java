package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.DateTime;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Tells that an export already exists at the path, with the time it was written, and asks whether
 * to go on; replaceCheck asks for the old export to be overwritten. result is 1 after Continue.
 */
public final class TimedDialog extends BaseDialog {

    private final String path;
    private JLabel messageLabel = new JLabel();
    public JCheckBox replaceCheck = new JCheckBox(Messages.getString("exportclient.replace"), true);

    public TimedDialog(DSOperator owner, boolean modal, String path) {
        super(owner, true);
        this.path = path;
        setTitle(Messages.getString("exportclient.exists.title"));
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, messageLabel, false);
        FormRows.line(getContentPane(), 1, replaceCheck, false);
        JButton ok = FormRows.button("button.continue", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 2, ok, cancel);
        setExisting(0L);
    }

    /** The time (milliseconds) the existing export was written. */
    public void setExisting(long time) {
        DateTime when = new DateTime();
        when.setTime(time);
        messageLabel.setText(Messages.format("exportclient.exists", path, when.toString()));
        pack();
    }

    public boolean isReplace() {
        return replaceCheck.isSelected();
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
