package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 12: the period of time.
 */
public class ReportType12Options extends ReportDialog {

    public ReportType12Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 12);
    }
}
