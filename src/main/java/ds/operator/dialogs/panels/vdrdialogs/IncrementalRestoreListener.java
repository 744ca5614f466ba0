/*
 * Passes every action event unchanged to the RestoreVdrPanel's incremental-restore handler.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IncrementalRestoreListener implements ActionListener {

	IncrementalRestoreListener(RestoreVdrPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.incrementalRestoreActionPerformed(e);
	}

	private RestoreVdrPanel panel;
}
