package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 13: the period of time.
 */
public class ReportType13Options extends ReportDialog {

    public ReportType13Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 13);
    }
}
