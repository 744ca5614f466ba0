package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The usage summary of a customer, a client or the whole server: bytes backed up, free and used
 * storage. The caller fills the three value labels.
 */
public final class StatsDialog extends BaseDialog {

    public JLabel totalLabel = new JLabel();
    public JLabel freeLabel = new JLabel();
    public JLabel usedLabel = new JLabel();

    public StatsDialog(DSOperator owner, boolean modal) {
        super(owner, true);
        setTitle(Messages.getString("usage.title"));
        // the caller sets the values after the dialog is laid out
        totalLabel.setPreferredSize(new Dimension(160, 18));
        freeLabel.setPreferredSize(new Dimension(160, 18));
        usedLabel.setPreferredSize(new Dimension(160, 18));
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "usage.backedup", totalLabel);
        FormRows.row(getContentPane(), 1, "usage.free", freeLabel);
        FormRows.row(getContentPane(), 2, "usage.used", usedLabel);
        JButton close = FormRows.button("button.close", Icons.CLOSE);
        close.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        FormRows.buttons(getContentPane(), 3, close);
        pack();
    }
}
