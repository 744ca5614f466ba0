/*
 * Passes every action event unchanged to the RestoreVdrPanel's full-restore handler.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FullRestoreListener implements ActionListener {

	FullRestoreListener(RestoreVdrPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.fullRestoreActionPerformed(e);
	}

	private RestoreVdrPanel panel;
}
