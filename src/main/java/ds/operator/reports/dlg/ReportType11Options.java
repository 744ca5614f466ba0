package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 11: the period of time.
 */
public class ReportType11Options extends ReportDialog {

    public ReportType11Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 11);
    }
}
