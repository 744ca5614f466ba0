package ds.operator.dialogs.panels.vdrdialogs;

/**
 * Shows in the progress dialog the server whose data map is being loaded.
 */
final class DatacenterLoadTask implements Runnable {

	DatacenterLoadTask(RestoreVdrPanel panel) {
		this.panel = panel;
		this.name = panel.currentName;
	}

	public final void run() {
		panel.progressDialog.setMessage(name);
	}

	private RestoreVdrPanel panel;

	private String name;
}
