package app.operator.dialogs;

import ds.api.ComboKey;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.ComboItem;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Asks for what activates a backup item: the product name, the activation type, the key and a
 * description. result is 1 after OK; the caller reads the fields and sends the activation.
 */
public final class ActivateDialog extends BaseDialog {

    /** The activation types; each entry carries its ComboKey. */
    private static final String[] TYPES = { "activate.type.standard", "activate.type.subscription" };

    public int result;
    public JComboBox typeCombo = new JComboBox();
    public JTextField keyField = new JTextField(24);
    public JTextField descField = new JTextField(24);
    private JTextField nameField = new JTextField(24);

    public ActivateDialog(DSOperator owner, boolean modal, ApiClient api) {
        super(owner, true);
        setTitle(Messages.getString("activate.title"));
        for (int i = 0; i < TYPES.length; i++) {
            ComboItem item = new ComboItem(Messages.getString(TYPES[i]), i + 1);
            ComboKey key = new ComboKey();
            key.value = i + 1;
            item.data = key;
            typeCombo.addItem(item);
        }
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "activate.product", nameField);
        FormRows.row(getContentPane(), 1, "activate.type", typeCombo);
        FormRows.row(getContentPane(), 2, "activate.key", keyField);
        FormRows.row(getContentPane(), 3, "activate.description", descField);
        JButton ok = FormRows.button("button.ok", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 4, ok, cancel);
        pack();
    }

    /** The product name entered (the caller sends it as the item's product name). */
    @Override
    public String getName() {
        return nameField == null ? super.getName() : nameField.getText();
    }

    private void close(int code) {
        result = code;
        setVisible(false);
        dispose();
    }
}
