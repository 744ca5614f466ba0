package ds.customreports.datamanager;

import ds.api.ColumnInfo;
import ds.api.ColumnListRequest;
import ds.api.DatasetInfo;
import ds.api.DatasetListRequest;
import ds.api.RecordsRequest;
import ds.api.RowInfo;
import ds.api.abstractapi.ApiClient;
import ds.api.exception.ApiException;
import ds.customreports.filter.FilterBuilder;
import ds.customreports.filter.FilterRule;
import ds.errmsg.MessageDialogs;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implementation of the ReportDataSource interface that
 * retrieves report data through the API connection.
 */
public final class ReportDataManager implements ReportDataSource {
	private FilterBuilder filter;
	private Component parentComponent;
	private ApiClient connection;

	/**
	 * Constructor for ReportDataManager.
	 *
	 * @param connection API connection to use.
	 * @param filter Filter builder for applying filters.
	 */
	public ReportDataManager(ApiClient connection, FilterBuilder filter) {
		this.connection = connection;
		this.filter = filter;
	}

	/**
	 * Gets a list of datasets from the API.
	 *
	 * @return List of ReportItem objects representing available datasets.
	 * @throws ApiException if an API error occurs.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public ArrayList loadDatasets() throws ApiException, IOException {
		DatasetListRequest request = new DatasetListRequest();
		// Requests the list of datasets
		connection.send(request, DatasetListRequest.NAME);
		// The returned code is not consulted here, so the list is built from whatever items the
		// request holds.
		MessageDialogs.showApiError(parentComponent, request);
		ArrayList result = new ArrayList();
		for (int i = 0; i < request.items.size(); i++) {
			DatasetInfo dataset = (DatasetInfo) request.items.get(i);
			ReportItem item = new ReportItem();
			item.id = dataset.id;
			item.name = dataset.name;
			result.add(item);
		}
		return result;
	}

	/**
	 * Loads the columns of a dataset from the API.
	 *
	 * @param datasetId Unique identifier of the dataset.
	 * @throws ApiException if an API error occurs.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public ArrayList loadColumns(long datasetId) throws ApiException, IOException {
		ArrayList result = new ArrayList();
		ColumnListRequest columnRequest = new ColumnListRequest();
		// Sets the desired dataset in the request
		columnRequest.datasetId = datasetId;
		// Sends the request
		connection.send(columnRequest, ColumnListRequest.NAME);
		int errorCode = MessageDialogs.showApiError(parentComponent, columnRequest);
		// A code of 1 yields an empty list, and any other code goes on to read the items.
		if (errorCode == 1) {
			return result;
		}
		for (int i = 0; i < columnRequest.items.size(); i++) {
			// Every item must be a ColumnInfo or the cast throws.
			ColumnInfo info = (ColumnInfo) columnRequest.items.get(i);
			ReportColumn column = new ReportColumn();
			column.name = info.name;
			column.id = info.id;
			column.position = info.position;
			column.title = info.title;
			column.description = info.description;
			column.visible = info.visible;
			column.format = info.format;
			result.add(column);
		}
		return result;
	}

	/**
	 * Gets the name of the machine to which the client is connected.
	 *
	 * @return Name of the server.
	 */
	@Override
	public String getMachineName() {
		// The property value must be a String or the cast throws.
		return (String) connection.getProperties().get("MachineName");
	}

	/**
	 * Searches for a filter rule associated with the given column.
	 *
	 * @param column Column to search for.
	 * @return FilterRule associated with the column.
	 */
	@Override
	public FilterRule findFilter(ReportColumn column) {
		return this.filter.findRule(column);
	}

	// Returns a description of the rules applied to columns
	private static String describeFilters(ArrayList rules) {
		// Every element must be a FilterRule. Non-empty rules A, empty, B give "A and B". Having no
		// non-empty rule gives "".
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < rules.size(); i++) {
			FilterRule rule = (FilterRule) rules.get(i);
			if (!rule.isEmpty()) {
				// The separator goes only between descriptions, never before the first.
				if (result.length() > 0) {
					result.append(" and ");
				}
				result.append(rule.describe());
			}
		}
		return result.toString();
	}

	/**
	 * Loads the records of a dataset from the API.
	 *
	 * @param request Request data.
	 * @throws ApiException if an API error occurs.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public ArrayList loadRecords(ReportRequest request) throws ApiException, IOException {
		// Returned on error code 1, this is an empty list, not null.
		ArrayList emptyResult = new ArrayList();
		RecordsRequest recordsRequest = new RecordsRequest();
		recordsRequest.companyName = request.companyName;
		recordsRequest.machineName = request.machineName;
		recordsRequest.filterText = describeFilters(request.selectedColumns);
		recordsRequest.rowLimit = request.rowLimit;
		recordsRequest.outputFormat = request.outputFormat;
		recordsRequest.datasetId = request.datasetId;
		// Ids 3, 7, 12 give "3,7,12", and an empty list gives "".
		String columnIds = "";
		for (int i = 0; i < request.columnIds.size(); i++) {
			if (i == 0) {
				columnIds = "" + request.columnIds.get(i);
			} else {
				columnIds = columnIds + "," + request.columnIds.get(i);
			}
		}
		recordsRequest.columnIds = columnIds;

		int sortColumnIdsSize = request.sortColumnIds.size();
		String sortColumnIds = "";
		if (sortColumnIdsSize > 0) {
			// Sort ids must be Long objects for these casts to succeed.
			sortColumnIds = ((Long) request.sortColumnIds.get(0)).toString();
			for (int i = 1; i < sortColumnIdsSize; i++) {
				sortColumnIds = sortColumnIds + "," + ((Long) request.sortColumnIds.get(i)).toString();
			}
		}

		recordsRequest.sortColumnIds = sortColumnIds;

		// Sends the request
		connection.send(recordsRequest, RecordsRequest.LOAD);
		int errorCode = MessageDialogs.showApiError(parentComponent, recordsRequest);
		if (errorCode == 1) {
			return emptyResult;
		}
		ArrayList result = new ArrayList();
		for (int i = 0; i < recordsRequest.items.size(); i++) {
			// Each row is raw text plus a flag saying whether a line break follows it.
			RowInfo rowInfo = (RowInfo) recordsRequest.items.get(i);
			ReportRow row = new ReportRow();
			row.text = rowInfo.text;
			row.newLine = rowInfo.newLine;
			result.add(row);
		}
		return result;
	}

	/**
	 * Counts the number of records that match a filter.
	 *
	 * @param request Information about the dataset.
	 * @return Number of records matching the filter.
	 * @throws ApiException if an API error occurs.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	public long countRecords(ReportRequest request) throws ApiException, IOException {
		RecordsRequest recordsRequest = new RecordsRequest();
		recordsRequest.companyName = request.companyName;
		recordsRequest.machineName = request.machineName;
		recordsRequest.filterText = describeFilters(request.selectedColumns);
		recordsRequest.rowLimit = request.rowLimit;
		recordsRequest.outputFormat = request.outputFormat;
		recordsRequest.datasetId = request.datasetId;

		String columnIds = "";
		for (int i = 0; i < request.columnIds.size(); i++) {
			if (i == 0) {
				columnIds = "" + request.columnIds.get(i);
			} else {
				columnIds = columnIds + "," + request.columnIds.get(i);
			}
		}
		recordsRequest.columnIds = columnIds;

		int sortColumnIdsSize = request.sortColumnIds.size();
		String sortColumnIds = "";
		if (sortColumnIdsSize > 0) {
			sortColumnIds = ((Long) request.sortColumnIds.get(0)).toString();
			for (int i = 1; i < sortColumnIdsSize; i++) {
				sortColumnIds = sortColumnIds + "," + ((Long) request.sortColumnIds.get(i)).toString();
			}
		}
		recordsRequest.sortColumnIds = sortColumnIds;

		// Only the name passed here differs from loadRecords. The count is read from the request
		// afterwards.
		connection.send(recordsRequest, RecordsRequest.COUNT);
		int errorCode = MessageDialogs.showApiError(parentComponent, recordsRequest);
		// If an error occurred, returns 0
		if (errorCode == 1) {
			return 0;
		}
		return recordsRequest.count;
	}
}
