/*
 * Fourth wizard page: a table with one row per chosen column, showing its name and format, where
 * the user types a filter value in the third column. activate rebuilds the rows from the state's
 * filter rules, and next writes each row's value back to the rule at the same index.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.filter.FilterRule;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Fourth page: each chosen column with its format and its filter; a row is exported only when
 * every column with a filter value holds that value.
 */
public final class FormatPage extends ExportPage {

	public final DefaultTableModel tableModel = new DefaultTableModel(new Object[] {
		Messages.get("reports.customized.data.column"), Messages.get("reports.customized.data.format"),
		Messages.get("reports.customized.data.filter")}, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2;
		}
	};
	public final JTable table = new JTable(tableModel);

	public FormatPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.format.title");
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public boolean activate() {
		tableModel.setRowCount(0);
		for (int i = 0; i < state.selectedColumns.size(); i++) {
			FilterRule rule = (FilterRule) state.selectedColumns.get(i);
			tableModel.addRow(new Object[] {rule.column.name, rule.column.format, rule.value});
		}
		return true;
	}

	@Override
	public boolean next() {
		// A cell still being edited has not reached the model yet; stopping the editor commits it
		// so the last typed value is not lost.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		for (int i = 0; i < state.selectedColumns.size(); i++) {
			// An empty cell becomes "", which FilterRule treats as no condition.
			Object value = tableModel.getValueAt(i, 2);
			((FilterRule) state.selectedColumns.get(i)).value = value == null ? "" : value.toString();
		}
		return true;
	}
}
