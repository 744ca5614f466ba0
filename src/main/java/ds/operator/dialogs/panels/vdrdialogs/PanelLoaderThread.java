/*
 * Runs the panel's first load on its own thread. It sizes the restore mode column, fills the VDR
 * list, reads the defaults and checks the connections, then loads the datacenters and restore
 * entries and applies the preselection. Revalidate and repaint calls are queued between these
 * steps.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import javax.swing.SwingUtilities;

/**
 * The order matters. checkVdrConnections needs the defaults, and loadDatacenters needs the VDRs it
 * finds. Layout updates are posted with invokeLater. Every exit closes the progress dialog.
 */
final class PanelLoaderThread extends Thread {
	
	PanelLoaderThread(RestoreVdrPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				panel.restoreModePanel.revalidate();
			}
		});
		panel.sizeRestoreModePanel();
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				panel.vdrPanel.revalidate();
			}
		});
		panel.loadVdrList();
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				panel.vdrPanel.repaint();
			}
		});
		panel.loadDefaults();
		panel.checkVdrConnections();
		// failed is checked only here. A failure from any earlier step or from the connection
		// check empties the datacenter column and stops before any datacenter is loaded.
		if(panel.failed) {
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					panel.datacenterPanel.removeAll();
				}
			});
			panel.progressDialog.close();
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				panel.datacenterPanel.revalidate();
			}
		});
		panel.loadDatacenters();
		// Restore entries are read for the vdrId given to the panel's constructor, not for the VDR
		// selected on screen.
		panel.loadRestoreEntries(panel.vdrId);
		panel.selectRestoreEntries();
		
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				panel.datacenterPanel.revalidate();
				panel.datacenterPanel.repaint();
			}
		}); 
		panel.progressDialog.close();
	}
	
	final RestoreVdrPanel panel;
}
