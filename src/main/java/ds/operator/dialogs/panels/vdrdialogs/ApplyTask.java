package ds.operator.dialogs.panels.vdrdialogs;

/**
 * Reads the nodes and hosts of the checked datacenters, then closes the progress dialog.
 */
final class ApplyTask extends Thread {

	ApplyTask(RestoreVdrPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		try {
			panel.dataLoaded = panel.refreshItems();
		} finally {
			panel.progressDialog.close();
		}
	}

	private final RestoreVdrPanel panel;
}
