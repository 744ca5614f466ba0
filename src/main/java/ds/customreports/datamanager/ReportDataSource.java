package ds.customreports.datamanager;

import ds.api.exception.ApiException;
import ds.customreports.filter.FilterRule;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Where the export wizard gets its datasets, columns and records.
 */
public interface ReportDataSource {

	/** The datasets, as ReportItem. */
	ArrayList loadDatasets() throws ApiException, IOException;

	/** The columns of a dataset, as ReportColumn. */
	ArrayList loadColumns(long datasetId) throws ApiException, IOException;

	/** The records of the request, as ReportRow. */
	ArrayList loadRecords(ReportRequest request) throws ApiException, IOException;

	long countRecords(ReportRequest request) throws ApiException, IOException;

	String getMachineName();

	/** The filter rule of a column. */
	FilterRule findFilter(ReportColumn column);
}
