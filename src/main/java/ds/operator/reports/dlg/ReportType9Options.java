package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 9: the period of time.
 */
public class ReportType9Options extends ReportDialog {

    public ReportType9Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 9);
    }
}
