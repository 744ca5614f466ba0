package ds.util.dialog;

import ds.util.BusyGuard;
import ds.util.windows.CancelableWindow;

/**
 * Interface implemented by pages managed in standard dialog.
 */
public interface DialogPage extends CancelableWindow
{

	/**
	 * Checks to see whether a page contains valid input. This method is called
	 * when the user clicks the apply button.
	 *
	 */
	public boolean checkPage();

	/**
	 * Called for each page when the dialog is cancelled or closed.
	 */
	public boolean applyChanges();

	/**
	 * Validates the page. This method is called when the user clicks OK.
	 */
	public boolean validatePage();


	/**
	 * Called to inject parent dialog during setup.
	 */
	public void setDialog(TabbedDialog parent);

	/**
	 * Returns the title of this page.
	 */
	public String getPageTitle();

	/**
	 * TabbedDialog reads this to enable Apply and to decide whether to fire "Ok" or "Apply".
	 */
	public boolean isModified();

	public void setModified(boolean modified);

	/**
	 * Receives the dialog's shared BusyGuard when the page is added.
	 */
	public void setContext(BusyGuard context);

	/**
	 * Called when this page is to display its current data.
	 */
	public void refresh();

}
