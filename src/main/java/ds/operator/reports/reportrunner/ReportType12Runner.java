package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType12Options;

/**
 * Runs report type 12 for the period its options dialog holds.
 */
public final class ReportType12Runner extends NumberedReportRunner {

	public ReportType12Runner(DSOperator operator, ApiClient apiClient, ReportType12Options options) {
		super(operator, apiClient, options);
	}
}
