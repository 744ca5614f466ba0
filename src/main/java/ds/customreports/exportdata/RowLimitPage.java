/*
 * Fifth wizard page: on activation it builds a count request from the wizard state and shows the
 * server's record count in a label.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.datamanager.ReportRequest;
import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Fifth page: how many records the chosen columns and filters give; above 1000 the export asks
 * how many of them to write.
 */
public final class RowLimitPage extends ExportPage {

	public final JLabel countLabel = new JLabel(" ");

	public RowLimitPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.rowlimit.title");
		setLayout(new BorderLayout());
		add(countLabel, BorderLayout.NORTH);
	}

	@Override
	public boolean activate() {
		ReportRequest request = new ReportRequest();
		request.datasetId = state.dataset.viewId;
		// The request gets the state's own list of filter rules and the ids of the chosen columns,
		// in their chosen order.
		request.selectedColumns = state.selectedColumns;
		request.machineName = source.getMachineName();
		ArrayList<ReportColumn> columns = chosenColumns();
		for (int i = 0; i < columns.size(); i++)
			request.columnIds.add(Long.valueOf(columns.get(i).id));
		try {
			countLabel.setText(Messages.format("reports.customized.data.count", source.countRecords(request)));
		} catch (Exception e) {
			// A failed count is logged and activate returns false; the label keeps its earlier
			// text.
			ErrorLogger.log(e);
			return false;
		}
		return true;
	}
}
