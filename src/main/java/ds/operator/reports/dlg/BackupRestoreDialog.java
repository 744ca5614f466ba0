package ds.operator.reports.dlg;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Options of the backup/restore usage report: a period, and all customers, one client's totals
 * or (client only) one client's rows by date.
 */
public class BackupRestoreDialog extends ReportDialog {

    public final JTextField clientField = new JTextField(16);
    public final JCheckBox clientOnlyCheckBox = new JCheckBox(Messages.get("report.options.clientonly"));

    /** The chosen client, null for all customers. */
    public AccountItem account;

    public String outputFile = "";

    public final ReportHeader attributes = header;

    public BackupRestoreDialog(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        addPeriod();
        addRow(Messages.get("report.options.client"), clientField);
        addRow(null, clientOnlyCheckBox);
    }

    @Override
    protected boolean accept() {
        outputFile = outputPath;
        String name = clientField.getText().trim();
        account = null;
        if (name.length() > 0) {
            account = new AccountItem();
            account.clientNo = name;
            account.clientName = name;
        }
        return true;
    }
}
