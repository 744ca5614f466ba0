package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 2: the period of time.
 */
public class ReportType2Options extends ReportDialog {

    public ReportType2Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 2);
    }
}
