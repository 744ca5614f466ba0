package ds.customreports.jasper;

/**
 * Runs when the summary page refuses to go on because its close box is unticked: the wizard
 * stays open and comes back to the front.
 */
public final class CloseCheckTask implements Runnable {
	private final CustomReportSummaryPage page;

	public CloseCheckTask(CustomReportSummaryPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.parentDialog.toFront();
	}
}
