package ds.operator.reports.dlg;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * Options of report type 3: the period of time.
 */
public class ReportType3Options extends ReportDialog {

    public ReportType3Options(DSOperator owner, boolean modal, ApiClient client) {
        super(owner, modal, client, 3);
    }
}
