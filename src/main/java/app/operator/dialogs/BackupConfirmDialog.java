/*
 * Asks the user to confirm an initial backup, showing the set count and the total size rounded to
 * whole megabytes. Start stores 1 and Cancel stores 0 through setResult, and confirm() later
 * checks that value against the request.
 */
package app.operator.dialogs;

import ds.api.BackupRequest;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.locale.NumberFormats;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Asks to start an initial backup of count backup sets holding up to maxSize bytes.
 */
public final class BackupConfirmDialog extends BaseDialog {

    public JLabel messageLabel;

    public BackupConfirmDialog(DSOperator owner, boolean modal, long maxSize, int count) {
        super(owner, true);
        setTitle(Messages.getString("initialbackup.title"));
        messageLabel = new JLabel(Messages.format("initialbackup.confirm", Integer.valueOf(count),
                NumberFormats.getFormat().format((maxSize + 524288L) / (1024L * 1024L))));
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, messageLabel, false);
        JButton start = FormRows.button("button.start", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        start.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 1, start, cancel);
        pack();
    }

    /** True when the user chose Start for this request. */
    public boolean confirm(BackupRequest request) {
        // An empty item list returns false even after Start.
        return getResult() == 1 && request.items.size() > 0;
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
