/*
 * Third wizard page: lists the chosen columns and preselects those named in the configuration's
 * orderByColumns; next stores the selected names back, or null when none is selected.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataSource;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Third page: the chosen columns the rows are sorted by, in the columns' order; none for the
 * server's order.
 */
public final class SortPage extends ExportPage {

	public final DefaultListModel listModel = new DefaultListModel();
	public final JList sortList = new JList(listModel);

	public SortPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.sort.title");
		setLayout(new BorderLayout());
		add(new JScrollPane(sortList), BorderLayout.CENTER);
	}

	@Override
	public boolean activate() {
		listModel.clear();
		ArrayList<ReportColumn> columns = chosenColumns();
		ArrayList<Integer> picked = new ArrayList<Integer>();
		String[] order = state.dataset.orderByColumns;
		for (int i = 0; i < columns.size(); i++) {
			listModel.addElement(columns.get(i).name);
			// Matching ignores case; saved names that are no longer chosen are dropped, and the
			// selection follows column order, not the saved order.
			for (int n = 0; order != null && n < order.length; n++) {
				if (order[n].equalsIgnoreCase(columns.get(i).name))
					picked.add(i);
			}
		}
		int[] indices = new int[picked.size()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = picked.get(i);
		sortList.setSelectedIndices(indices);
		return true;
	}

	@Override
	public boolean next() {
		Object[] names = sortList.getSelectedValues();
		// getSelectedValues returns the values in list order, so the sort columns keep the chosen
		// columns' order; the copy turns the Object array into a String array.
		state.dataset.orderByColumns = names.length == 0 ? null : Arrays.asList(names).toArray(new String[names.length]);
		return true;
	}
}
