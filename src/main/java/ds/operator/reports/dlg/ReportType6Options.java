package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 6: the period of time.
 */
public class ReportType6Options extends ReportDialog {

    public ReportType6Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 6);
    }
}
