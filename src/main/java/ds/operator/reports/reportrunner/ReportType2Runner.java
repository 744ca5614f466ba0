package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType2Options;

/**
 * Runs report type 2 for the period its options dialog holds.
 */
public final class ReportType2Runner extends NumberedReportRunner {

	public ReportType2Runner(DSOperator operator, ApiClient apiClient, ReportType2Options options) {
		super(operator, apiClient, options);
	}
}
