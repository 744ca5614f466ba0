package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 14: the period of time.
 */
public class ReportType14Options extends ReportDialog {

    public ReportType14Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 14);
    }
}
