package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 10: the period of time.
 */
public class ReportType10Options extends ReportDialog {

    public ReportType10Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 10);
    }
}
