/*
 * First wizard page: lists the saved dataset configurations first, then the server's datasets. On
 * next it puts the picked entry into the wizard state as a configuration plus its server dataset.
 * The server list loads once in the constructor, and fill rebuilds the display whenever a saved
 * configuration is removed.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportDataSource;
import ds.customreports.datamanager.ReportItem;
import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * First page: a dataset of the server, or a saved dataset configuration (which can be removed).
 */
public final class DatasetPage extends ExportPage {

	public final DefaultListModel listModel = new DefaultListModel();
	public final JList datasetList = new JList(listModel);
	public final JButton removeButton = new JButton(Messages.get("reports.customized.data.remove"));

	/** The entries of the list: ReportItem (server) or DatasetConfig (saved). */
	private final ArrayList entries = new ArrayList();
	/**
	 * The server datasets, loaded once; if loading fails this stays empty and only saved
	 * configurations are listed.
	 */
	private ArrayList datasets = new ArrayList();

	public DatasetPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.dataset.title");
		setLayout(new BorderLayout());
		datasetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(datasetList), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(removeButton);
		add(buttons, BorderLayout.SOUTH);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = datasetList.getSelectedIndex();
				// An entry that is a server dataset cannot be removed; after a removal the list is
				// rebuilt from the stored configurations.
				if (i >= 0 && entries.get(i) instanceof DatasetConfig) {
					DatasetConfig.remove((DatasetConfig) entries.get(i));
					fill();
				}
			}
		});
		try {
			datasets = source.loadDatasets();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		fill();
	}

	/**
	 * Rebuilds entries and listModel together, so index i in the list always means entries.get(i).
	 */
	private void fill() {
		entries.clear();
		listModel.clear();
		for (DatasetConfig saved : DatasetConfig.loadAll()) {
			entries.add(saved);
			listModel.addElement(Messages.format("reports.customized.data.saved", saved.name));
		}
		for (int i = 0; i < datasets.size(); i++) {
			entries.add(datasets.get(i));
			listModel.addElement(((ReportItem) datasets.get(i)).name);
		}
	}

	@Override
	public boolean next() {
		int i = datasetList.getSelectedIndex();
		if (i < 0)
			return false;
		Object entry = entries.get(i);
		// A server dataset starts a new configuration with id -1 and a viewId pointing at that
		// dataset, named after it.
		if (entry instanceof ReportItem) {
			state.report = (ReportItem) entry;
			state.dataset = new DatasetConfig();
			state.dataset.id = -1;
			state.dataset.viewId = state.report.id;
			state.dataset.name = state.report.name;
		} else {
			state.dataset = (DatasetConfig) entry;
			state.report = null;
			// A saved configuration needs the server dataset its viewId names, and without one the
			// page does not advance; if ids repeat, the last match wins.
			for (int d = 0; d < datasets.size(); d++) {
				if (((ReportItem) datasets.get(d)).id == state.dataset.viewId)
					state.report = (ReportItem) datasets.get(d);
			}
			if (state.report == null)
				return false;
		}
		return true;
	}
}
