package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType6Options;

/**
 * Runs report type 6 for the period its options dialog holds.
 */
public final class ReportType6Runner extends NumberedReportRunner {

	public ReportType6Runner(DSOperator operator, ApiClient apiClient, ReportType6Options options) {
		super(operator, apiClient, options);
	}
}
