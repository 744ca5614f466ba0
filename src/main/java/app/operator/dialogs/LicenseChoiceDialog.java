package app.operator.dialogs;

import ds.api.LicenseQuery;
import ds.api.LicenseStatus;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.ComboItem;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Picks the server licence an initial backup is charged to, from the licensed records the server
 * lists. getChoice() is 1 after OK with a licence picked, 0 on cancel.
 */
public final class LicenseChoiceDialog extends BaseDialog {

    public JComboBox licenseCombo = new JComboBox();
    private int choice;

    public LicenseChoiceDialog(DSOperator owner, boolean modal, ApiClient api) {
        super(owner, true);
        setTitle(Messages.getString("licensechoice.title"));
        try {
            LicenseQuery query = new LicenseQuery();
            api.execute(query, LicenseQuery.QUERY);
            if (MessageDialogs.showApiError(this, query) != 1) {
                for (int i = 0; i < query.records.size(); i++) {
                    LicenseStatus license = (LicenseStatus) query.records.get(i);
                    // bit 1: the record is a licence that can be charged
                    if ((license.flags & 2L) != 0L) {
                        licenseCombo.addItem(new ComboItem(license.name, license.id));
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "licensechoice.license", licenseCombo);
        JButton ok = FormRows.button("button.ok", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.setEnabled(licenseCombo.getItemCount() > 0);
        ok.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 1, ok, cancel);
        pack();
    }

    public int getChoice() {
        return choice;
    }

    /** The id of the licence picked, 0 when none. */
    public long getLicenseId() {
        ComboItem item = (ComboItem) licenseCombo.getSelectedItem();
        return choice == 1 && item != null ? item.value : 0L;
    }

    private void close(int code) {
        choice = code;
        setVisible(false);
        dispose();
    }
}
