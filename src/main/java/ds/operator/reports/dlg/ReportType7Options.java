/*
 * The storage-quota options dialog under its own title; its search rows, over-quota box and output
 * path come from StorageQuotaDialog.
 */
package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

/**
 * Options of report type 7, the storage-quota report.
 */
public class ReportType7Options extends StorageQuotaDialog {

    public ReportType7Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        setTitle(Messages.get("report.storagequotas.title"));
    }
}
