/*
 * Last wizard page: prefills the name field with the configuration's name and, on finish, records
 * in the state whether to save and whether to export.
 */
package ds.customreports.exportdata;

import ds.customreports.datamanager.ReportDataSource;
import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Last page: save the configuration under a name, export the data to a file, or both.
 */
public final class OutputPage extends ExportPage {

	public final JCheckBox saveBox = new JCheckBox(Messages.get("reports.customized.data.save"));
	public final JTextField nameField = new JTextField(20);
	public final JCheckBox exportBox = new JCheckBox(Messages.get("reports.customized.data.export"), true);

	public OutputPage(DialogHost host, ReportDataSource source, WizardState state) {
		super(host, source, state, "reports.customized.data.output.title");
		setLayout(new GridLayout(0, 1, 4, 4));
		add(saveBox);
		JPanel name = new JPanel(new GridLayout(1, 2));
		name.add(new JLabel(Messages.get("reports.customized.data.name")));
		name.add(nameField);
		add(name);
		add(exportBox);
	}

	@Override
	public boolean activate() {
		nameField.setText(state.dataset.name);
		return true;
	}

	@Override
	public boolean finish() {
		String name = nameField.getText().trim();
		// Refuses to finish when neither box is ticked, or when saving with a blank name; the name
		// is trimmed first, so "  " counts as blank.
		if (!saveBox.isSelected() && !exportBox.isSelected() || saveBox.isSelected() && name.length() == 0)
			return false;
		state.saveRequested = saveBox.isSelected();
		state.exportRequested = exportBox.isSelected();
		// The typed name replaces the configuration's name only when saving; an export alone keeps
		// the old name.
		if (state.saveRequested)
			state.dataset.name = name;
		return true;
	}
}
