package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType9Options;

/**
 * Runs report type 9 for the period its options dialog holds.
 */
public final class ReportType9Runner extends NumberedReportRunner {

	public ReportType9Runner(DSOperator operator, ApiClient apiClient, ReportType9Options options) {
		super(operator, apiClient, options);
	}
}
