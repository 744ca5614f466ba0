/*
 * Second wizard page: the user moves the dataset's columns between an available list and an
 * ordered chosen list. activate fills both lists and the four buttons edit them. next writes the
 * chosen order into the shared state, both as names and as one filter rule per column, which the
 * later pages read.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportColumn;
import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.model.ReportListModel;
import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Second page: the columns to export, in their order.
 */
public final class ColumnPage extends ExportPage {

	public final ReportListModel available = new ReportListModel(true);
	public final ReportListModel chosen = new ReportListModel(false);
	public final JList availableList = new JList(available);
	public final JList chosenList = new JList(chosen);
	public final JButton addButton = new JButton(Messages.get("button.add.d"));
	public final JButton removeButton = new JButton(Messages.get("reports.customized.data.remove"));
	public final JButton upButton = new JButton(Messages.get("reports.customized.data.up"));
	public final JButton downButton = new JButton(Messages.get("reports.customized.data.down"));

	/**
	 * Ids of the server dataset and the configuration whose columns fill the lists, -1 before any
	 * load; while both still match, activate keeps the lists as the user left them.
	 */
	private long loadedId = -1;
	private long loadedDatasetId = -1;

	public ColumnPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.columns.title");
		setLayout(new GridLayout(1, 3, 6, 6));
		JPanel buttons = new JPanel(new GridLayout(4, 1, 4, 4));
		buttons.add(addButton);
		buttons.add(removeButton);
		buttons.add(upButton);
		buttons.add(downButton);
		JPanel middle = new JPanel(new BorderLayout());
		middle.add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(availableList));
		add(middle);
		add(new JScrollPane(chosenList));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With nothing selected the index is -1 and the click does nothing; the moved
				// column goes to the end of the chosen list.
				int i = availableList.getSelectedIndex();
				if (i >= 0)
					chosen.addItem(available.removeItem(i));
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = chosenList.getSelectedIndex();
				if (i >= 0) {
					// The column goes back by resetting the available model with its current items
					// plus the removed one.
					ArrayList items = all(available);
					items.add(chosen.removeItem(i));
					available.setItems(items);
				}
			}
		});
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = chosenList.getSelectedIndex();
				chosen.moveUp(i);
				// The selection follows the moved column; at the top, or with nothing selected, it
				// is left alone.
				if (i > 0)
					chosenList.setSelectedIndex(i - 1);
			}
		});
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = chosenList.getSelectedIndex();
				chosen.moveDown(i);
				// Example: with 4 chosen columns, a selection at index 1 moves to 2, while one at
				// index 3 (the last) stays.
				if (i >= 0 && i < chosen.getSize() - 1)
					chosenList.setSelectedIndex(i + 1);
			}
		});
	}

	private static ArrayList all(ReportListModel model) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getItem(i));
		return items;
	}

	/** Loads the dataset's columns; a saved configuration's columns start out chosen. */
	@Override
	public boolean activate() {
		if (loadedId == state.report.id && loadedDatasetId == state.dataset.id)
			return true;
		ArrayList columns;
		try {
			columns = source.loadColumns(state.report.id);
		} catch (Exception e) {
			ErrorLogger.log(e);
			// On a load error the ids are not updated, so the next activation tries again.
			return false;
		}
		loadedId = state.report.id;
		loadedDatasetId = state.dataset.id;
		ArrayList picked = new ArrayList();
		String[] names = state.dataset.displayColumns;
		// Moves each column named in displayColumns, ignoring case, from columns to picked in the
		// saved names' order; i-- rechecks the slot the removal shifted into. Example: names [B,
		// A] and columns [A, B, C] give chosen [B, A] and available [C].
		for (int n = 0; names != null && n < names.length; n++) {
			for (int i = 0; i < columns.size(); i++) {
				if (((ReportColumn) columns.get(i)).name.equalsIgnoreCase(names[n]))
					picked.add(columns.remove(i--));
			}
		}
		available.setItems(columns);
		chosen.setItems(picked);
		return true;
	}

	@Override
	public boolean next() {
		// At least one column must be chosen to go on.
		if (chosen.getSize() == 0)
			return false;
		String[] names = new String[chosen.getSize()];
		state.selectedColumns.clear();
		for (int i = 0; i < names.length; i++) {
			names[i] = chosen.getItem(i).name;
			state.selectedColumns.add(source.findFilter(chosen.getItem(i)));
		}
		state.dataset.displayColumns = names;
		return true;
	}
}
