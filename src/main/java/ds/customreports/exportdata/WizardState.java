package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportItem;

import java.util.ArrayList;

/**
 * What the export wizard's pages have chosen.
 */
public final class WizardState {
	/** The dataset configuration: its view (the server dataset), columns and sort columns. */
	public DatasetConfig dataset;
	/** The server dataset. */
	public ReportItem report;
	/** The filter rules (FilterRule) of the chosen columns. */
	public ArrayList selectedColumns = new ArrayList();
	public boolean saveRequested;
	public boolean exportRequested;
}
