package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType1Options;

/**
 * Runs report type 1 for the period its options dialog holds.
 */
public final class ReportType1Runner extends NumberedReportRunner {

	public ReportType1Runner(DSOperator operator, ApiClient apiClient, ReportType1Options options) {
		super(operator, apiClient, options);
	}
}
