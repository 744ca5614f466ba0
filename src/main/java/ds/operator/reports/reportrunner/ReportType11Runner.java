package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType11Options;

/**
 * Runs report type 11 for the period its options dialog holds.
 */
public final class ReportType11Runner extends NumberedReportRunner {

	public ReportType11Runner(DSOperator operator, ApiClient apiClient, ReportType11Options options) {
		super(operator, apiClient, options);
	}
}
