package ds.customreports.datamanager;

import java.util.ArrayList;

/**
 * Contain all request data needed to retrieve information
 * about a dataset.
 */
public final class ReportRequest {
	public long datasetId;
	public long rowLimit;
	public String machineName;
	public String companyName;
	public String outputFormat;
	/**
	 * Elements must be Long, because ReportDataManager casts each one.
	 */
	public ArrayList sortColumnIds;
	public ArrayList selectedColumns;
	public ArrayList columnIds;

	/**
	 * The lists start empty rather than null, because ReportDataManager calls size() on them
	 * without checking.
	 */
	public ReportRequest() {
		sortColumnIds = new ArrayList();
		selectedColumns = new ArrayList();
		columnIds = new ArrayList();
	}
}
