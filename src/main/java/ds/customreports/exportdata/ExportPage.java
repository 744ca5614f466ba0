/*
 * Base of the export wizard pages: holds the dialog host, the data source and the WizardState that
 * every page shares, and gives each page a localized title from its key.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.filter.FilterRule;
import ds.errmsg.Messages;
import ds.util.dialog.BasicPage;
import ds.util.dialog.DialogHost;

import java.util.ArrayList;

/**
 * A page of the export wizard: it reads and fills the wizard's state.
 */
abstract class ExportPage extends BasicPage {

	protected final DialogHost host;
	protected final ReportDataSource source;
	protected final WizardState state;
	private final String titleKey;

	ExportPage(DialogHost host, ReportDataSource source, WizardState state, String titleKey) {
		this.host = host;
		this.source = source;
		this.state = state;
		this.titleKey = titleKey;
	}

	@Override
	public String getTitle() {
		return Messages.get(titleKey);
	}

	/** The chosen columns, in their order. */
	protected final ArrayList<ReportColumn> chosenColumns() {
		// Reads each FilterRule's column, so the result follows the order ColumnPage's next wrote;
		// it is empty until that page has run.
		ArrayList<ReportColumn> columns = new ArrayList<ReportColumn>();
		for (int i = 0; i < state.selectedColumns.size(); i++)
			columns.add(((FilterRule) state.selectedColumns.get(i)).column);
		return columns;
	}
}
