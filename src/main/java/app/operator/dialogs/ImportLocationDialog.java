package app.operator.dialogs;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Shows the storage location an imported client belongs to, with its free and the needed space,
 * and asks whether the data moves there (isReplace) or stays where it is. result is 1 after OK.
 */
public final class ImportLocationDialog extends BaseDialog {

    private JLabel infoLabel = new JLabel();
    public JRadioButton moveRadio = new JRadioButton();
    public JRadioButton keepRadio = new JRadioButton(Messages.getString("importlocation.keep"));

    public ImportLocationDialog(DSOperator owner, boolean modal, ApiClient api) {
        super(owner, true);
        setTitle(Messages.getString("importlocation.title"));
        ButtonGroup group = new ButtonGroup();
        group.add(moveRadio);
        group.add(keepRadio);
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, infoLabel, false);
        FormRows.line(getContentPane(), 1, moveRadio, false);
        FormRows.line(getContentPane(), 2, keepRadio, false);
        JButton ok = FormRows.button("button.ok", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 3, ok, cancel);
        pack();
    }

    /** The location's name and its free and the needed space in MiB; moving needs the room. */
    public void setLocationInfo(String name, long freeMiB, long neededMiB) {
        infoLabel.setText(Messages.format("importlocation.info", name, Long.valueOf(freeMiB), Long.valueOf(neededMiB)));
        moveRadio.setText(Messages.format("importlocation.move", name));
        moveRadio.setEnabled(freeMiB >= neededMiB);
        moveRadio.setSelected(freeMiB >= neededMiB);
        keepRadio.setSelected(freeMiB < neededMiB);
        pack();
    }

    public boolean isReplace() {
        return moveRadio.isSelected();
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
