package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 8: the period of time.
 */
public class ReportType8Options extends ReportDialog {

    public ReportType8Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 8);
    }
}
