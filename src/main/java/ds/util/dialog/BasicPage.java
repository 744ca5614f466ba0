package ds.util.dialog;

import ds.util.BusyGuard;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;

/**
 * Page usable in TabbedDialog and as a WizardPage. Every wizard query answers true unless a
 * subclass overrides it.
 */
public class BasicPage extends javax.swing.JPanel implements DialogPage, WizardPage
{

	public BusyGuard context = new BusyGuard();
	private boolean modified = false;
	private LinkedList dialogs = new LinkedList();
	private boolean validating = false;
	private boolean checking = false;

	/**
	 * Sets the busy guard shared with the parent dialog.
	 */
	@Override
	public final void setContext(BusyGuard context)
	{
		this.context = context;
	}

        @Override
	public boolean isPageValid()
	{
		return true;
	}

        @Override
	public boolean isPageEnabled()
	{
		return true;
	}

        @Override
	public boolean isVisibleOnScreen()
	{
		return true;
	}

        @Override
	public String getPageDescription()
	{
		return "Please define a 'public String getPageDescription()' implementation";
	}

       
	/**
	 * Alert the page that the dialog is closing. This method is called from the
	 * finish() method in the dialog.
	 */
	@Override
	public void onDialogClose()
	{
	}

	/**
	 * Returns the title of this page.
	 *
	 */
	@Override
	public String getPageTitle()
	{
		return "Contents";
	}

	/**
	 * Called to inject parent dialog during setup.
	 *
	 */
	@Override
	public final void setDialog(TabbedDialog parent)
	{
		// Added at the front, so the most recently attached dialog is notified first.
		dialogs.addFirst(parent);
	}

	/**
	 * Called whenever a page changes state;
	 *
	 */
	private void notifyDialogs()
	{
		// notify each parent that this page has been modified
		for (Iterator i = dialogs.iterator(); i.hasNext();)
		{
			DialogListener o = (DialogListener) i.next();
			o.updateApplyButton();
		}
	}

	/**
	 * Sets whether or not this page has been modified.
	 *
	 */
	@Override
	public final void setModified(boolean b)
	{
		modified = b;
		// Every call, even with an unchanged value, makes each attached dialog recompute its Apply
		// button.
		notifyDialogs();
	}

	/**
	 * Returns whether or not any value managed by this page has been modified.
	 *
	 */
	@Override
	public final boolean isModified()
	{
		return modified;
	}

	/**
	 * Called for each page when the dialog is cancelled or closed.
	 */
	@Override
	public boolean applyChanges()
	{
		return true;
	}

	/**
	 * Validates the page and clears the modified flag if it is valid.
	 *
	 */
	public boolean validatePage()
	{
		// Both validatePage and checkPage may be overridden here. If neither is, the nested call
		// returns true through this guard and the page counts as valid.
		if (validating)
		{
			return true;
		}

		validating = true;
		boolean rc = checkPage();

		if (rc)
		{
			setModified(
				false);
		}

		validating = false;
		return rc;
	}

	/**
	 * Checks to see whether a page contains valid input. This method is called
	 * when the user clicks the apply button.
	 *
	 */
	public boolean checkPage()
	{
		// Same guard from the checkPage side, so the mutual calls stop after one round.
		if (checking)
		{
			return true;
		}

		checking = true;
		boolean rc = validatePage();

		if (rc)
		{
			setModified(
				false);
		}

		checking = false;
		return rc;
	}

	/**
	 * Called when this page is to display its current data.
	 */
	public final void refresh()
	{
	}

	/**
	 * Returns the UI component for this page.
	 *
	 */
	public final JComponent getComponent()
	{
		// The page is its own component.
		return this;
	}
}
