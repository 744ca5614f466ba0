package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType8Options;

/**
 * Runs report type 8 for the period its options dialog holds.
 */
public final class ReportType8Runner extends NumberedReportRunner {

	public ReportType8Runner(DSOperator operator, ApiClient apiClient, ReportType8Options options) {
		super(operator, apiClient, options);
	}
}
