package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType14Options;

/**
 * Runs report type 14 for the period its options dialog holds.
 */
public final class ReportType14Runner extends NumberedReportRunner {

	public ReportType14Runner(DSOperator operator, ApiClient apiClient, ReportType14Options options) {
		super(operator, apiClient, options);
	}
}
