package ds.operator.dialogs.panels.vdrdialogs;

/**
 * Shows in the progress dialog the datacenter whose nodes are being read.
 */
final class RefreshItemsTask implements Runnable {

	RefreshItemsTask(RestoreVdrPanel panel) {
		this.panel = panel;
		this.name = panel.currentName;
	}

	public final void run() {
		panel.progressDialog.setMessage(name);
	}

	private RestoreVdrPanel panel;

	private String name;
}
