package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType3Options;

/**
 * Runs report type 3 for the period its options dialog holds.
 */
public final class ReportType3Runner extends NumberedReportRunner {

	public ReportType3Runner(DSOperator operator, ApiClient apiClient, ReportType3Options options) {
		super(operator, apiClient, options);
	}
}
