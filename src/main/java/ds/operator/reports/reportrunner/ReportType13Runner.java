package ds.operator.reports.reportrunner;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.ReportType13Options;

/**
 * Runs report type 13 for the period its options dialog holds.
 */
public final class ReportType13Runner extends NumberedReportRunner {

	public ReportType13Runner(DSOperator operator, ApiClient apiClient, ReportType13Options options) {
		super(operator, apiClient, options);
	}
}
