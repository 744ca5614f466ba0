package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 1: the period of time.
 */
public class ReportType1Options extends ReportDialog {

    public ReportType1Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 1);
    }
}
