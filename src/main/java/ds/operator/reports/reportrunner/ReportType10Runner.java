package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType10Options;

/**
 * Runs report type 10 for the period its options dialog holds.
 */
public final class ReportType10Runner extends NumberedReportRunner {

	public ReportType10Runner(DSOperator operator, ApiClient apiClient, ReportType10Options options) {
		super(operator, apiClient, options);
	}
}
