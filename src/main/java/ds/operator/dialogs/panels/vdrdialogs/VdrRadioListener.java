/*
 * Holds the panel that loadVdrList passes to each VDR radio button's listener; actionPerformed
 * takes no action.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VdrRadioListener implements ActionListener {
	
	VdrRadioListener(RestoreVdrPanel panel) {
		this.panel = panel;
	}
	
	public final void actionPerformed(ActionEvent e) {
	}
	
	private RestoreVdrPanel panel;
}
