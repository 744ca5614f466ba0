/*
 * Collects the scope and sort order of the enabled-tools report on the base report dialog's form.
 * The constructor adds the shared radio selection and then the order box. On OK, accept() turns
 * the chosen scope and the trimmed name into selected. Callers then read getSelectionType() and
 * getOrderType(). Choosing an account or client with an empty name keeps the dialog open.
 */
package ds.operator.reports.dlg;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Options of the enabled-tools report: all clients, the clients of one account or one client,
 * ordered by client number or customer name.
 */
public class EnabledToolsOptions extends ReportDialog {

    public final JRadioButton allButton = new JRadioButton(Messages.get("report.accclnt.allclients"), true);
    public final JRadioButton accountButton = new JRadioButton(Messages.get("report.options.account"));
    public final JRadioButton clientButton = new JRadioButton(Messages.get("report.options.client"));
    public final JTextField nameField = new JTextField(16);
    public final JComboBox orderBox = new JComboBox(new String[] {
        Messages.get("report.ordered.by.clienno"), Messages.get("report.ordered.by.customername")});

    /** The chosen account (accountName) or client (clientNo); null for all clients. */
    public AccountItem selected;

    public EnabledToolsOptions(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        setTitle(Messages.get("report.enabledtools.title"));
        addSelection(this, allButton, accountButton, clientButton, nameField);
        addRow(null, orderBox);
    }

    /**
     * Puts the three radio buttons in one group, so selecting one clears the others. It then adds
     * them and the name field as rows in that order. FailoverOptions reuses it, so changing the
     * rows changes both dialogs.
     */
    static void addSelection(ReportDialog d, JRadioButton all, JRadioButton account, JRadioButton client, JTextField name) {
        ButtonGroup group = new ButtonGroup();
        group.add(all);
        group.add(account);
        group.add(client);
        d.addRow(null, all);
        d.addRow(null, account);
        d.addRow(null, client);
        d.addRow(Messages.get("report.options.name"), name);
    }

    /** 0 all clients, 1 an account, 2 a client. */
    public int getSelectionType() {
        // An account is checked first, then a client; otherwise the all button is the selected one
        // and the result is 0.
        return accountButton.isSelected() ? 1 : clientButton.isSelected() ? 2 : 0;
    }

    /** 1 by client number, 2 by customer name. */
    public int getOrderType() {
        // Box index 0 gives 1 and index 1 gives 2, matching the two entries in the order they are
        // listed.
        return orderBox.getSelectedIndex() + 1;
    }

    @Override
    protected boolean accept() {
        // Reset first so that OK with all clients chosen does not keep an account from an earlier
        // OK.
        selected = null;
        String name = nameField.getText().trim();
        if (getSelectionType() != 0) {
            // False keeps the dialog open and leaves result at 0.
            if (name.length() == 0)
                return false;
            selected = new AccountItem();
            // Type 1 fills only accountName and type 2 only clientNo.
            if (getSelectionType() == 1)
                selected.accountName = name;
            else
                selected.clientNo = name;
        }
        return true;
    }
}
