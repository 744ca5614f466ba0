/*
 * Collects the search of the storage-quota report: account name or client number, chosen by two
 * exclusive radio buttons, plus an over-quota filter. The constructor adds these rows. The base
 * dialog appends the output row and buttons when it is shown. On OK, accept() copies the output
 * path.
 */
package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Options of the storage-quota report: search by account name or client number (empty for
 * all), optionally only the quotas over their stop level.
 */
public class StorageQuotaDialog extends ReportDialog {

    public final JRadioButton byAccount = new JRadioButton(Messages.get("report.options.account"), true);
    public final JRadioButton byClient = new JRadioButton(Messages.get("report.options.client"));
    public final JTextField searchText = new JTextField(16);
    public final JCheckBox overQuotaBox = new JCheckBox(Messages.get("report.storagequota.only.reached.stop.level"));

    /**
     * Holds the trimmed output path once OK has been pressed; it stays empty until then.
     */
    public String outputFilePath = "";

    /**
     * The same object as the base dialog's header, under another name.
     */
    public final ReportHeader attributes = header;

    public StorageQuotaDialog(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        // Grouping makes the two search modes exclusive; byAccount starts selected.
        ButtonGroup group = new ButtonGroup();
        group.add(byAccount);
        group.add(byClient);
        addRow(null, byAccount);
        addRow(null, byClient);
        addRow(Messages.get("report.options.name"), searchText);
        addRow(null, overQuotaBox);
    }

    public boolean isOnlyOverQuota() {
        return overQuotaBox.isSelected();
    }

    @Override
    protected boolean accept() {
        // The OK handler sets outputPath from the output field just before calling accept(), so
        // this copies that value.
        outputFilePath = outputPath;
        return true;
    }
}
