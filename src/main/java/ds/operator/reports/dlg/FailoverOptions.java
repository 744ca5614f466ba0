/*
 * Collects the scope of the failover-to-capacity report: all customers, one account or one client.
 * It reuses the selection rows of EnabledToolsOptions. On OK, accept() turns the choice and the
 * trimmed name into selected.
 */
package ds.operator.reports.dlg;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Options of the failover-to-capacity report: all customers, one account or one client.
 */
public class FailoverOptions extends ReportDialog {

    public final JRadioButton allButton = new JRadioButton(Messages.get("report.accclnt.allcustomers"), true);
    public final JRadioButton accountButton = new JRadioButton(Messages.get("report.options.account"));
    public final JRadioButton clientButton = new JRadioButton(Messages.get("report.options.client"));
    public final JTextField nameField = new JTextField(16);

    /** The chosen account (accountName) or client (clientNo); null for all customers. */
    public AccountItem selected;

    public FailoverOptions(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        setTitle(Messages.get("report.failovertocapacity.reportname"));
        EnabledToolsOptions.addSelection(this, allButton, accountButton, clientButton, nameField);
    }

    /** 1 a client, otherwise an account (or all). */
    public int getSelectionType() {
        // Unlike EnabledToolsOptions, a client gives 1 and an account 2; all gives 0.
        return clientButton.isSelected() ? 1 : accountButton.isSelected() ? 2 : 0;
    }

    @Override
    protected boolean accept() {
        selected = null;
        String name = nameField.getText().trim();
        // Tests the all button directly; any other choice needs a non-empty name, and false keeps
        // the dialog open.
        if (!allButton.isSelected()) {
            if (name.length() == 0)
                return false;
            selected = new AccountItem();
            // A client fills only clientNo; an account fills only accountName.
            if (clientButton.isSelected())
                selected.clientNo = name;
            else
                selected.accountName = name;
        }
        return true;
    }
}
