/*
 * The backup/restore usage options dialog under its own title; the period, client field and
 * client-only box all come from BackupRestoreDialog.
 */
package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

/**
 * Options of report type 5, the backup/restore usage report.
 */
public class ReportType5Options extends BackupRestoreDialog {

    public ReportType5Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client);
        setTitle(Messages.get("report.backuprestore.macro.backuprestore.report"));
    }
}
