/*
 * Sets the panel's vdrChecked flag on any action event from a datacenter check box and does
 * nothing else.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DatacenterBoxListener implements ActionListener {
	
	DatacenterBoxListener(RestoreVdrPanel panel) {
		this.panel = panel;
	}
	
	public final void actionPerformed(ActionEvent e) {
		panel.vdrChecked = true;
	}
	
	private RestoreVdrPanel panel;
}
