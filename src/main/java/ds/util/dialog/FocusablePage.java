package ds.util.dialog;

import ds.util.BusyGuard;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * JPanel page with a modified flag and optional focus targets. validatePage is final and calls
 * checkPage, so subclasses put their real input test in checkPage.
 */
public class FocusablePage extends javax.swing.JPanel implements DialogPage
{

	public BusyGuard context = new BusyGuard();
	private boolean modified = false;
	private boolean enabled = true;
	private Component defaultFocus = null;
	private Component pendingFocus = null;
	private LinkedList dialogs = new LinkedList();
	private boolean validating = false;
	private boolean checking = false;

	@Override
	public void requestFocus()
	{

		// A pending focus target is used once and then cleared. Without one, the default target
		// gets focus, and without that, the panel itself.
		if (pendingFocus == null)
		{
			if (defaultFocus == null)
			{
				super.requestFocusInWindow();
			}
			else
			{
				defaultFocus.requestFocusInWindow();
			}
		}
		else
		{
			pendingFocus.requestFocusInWindow();
			pendingFocus = null;
		}
	}

	@Override
	public boolean requestFocusInWindow()
	{

		if (pendingFocus == null)
		{
			if (defaultFocus == null)
			{
				return super.requestFocusInWindow();
			}
			else
			{
				return defaultFocus.requestFocusInWindow();
			}
		}
		else
		{
			boolean result = pendingFocus.requestFocusInWindow();
			pendingFocus = null;
			return result;
		}
	}

	/**
	 * Returns the title of this page.
	 */
	@Override
	public String getPageTitle()
	{
		return "Contents";
	}

	/**
	 * Sets the busy guard shared with the parent dialog.
	 *
	 */
	@Override
	public void setContext(BusyGuard context)
	{
		this.context = context;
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
	@Override
	public final boolean validatePage()
	{
		// Breaks the validatePage/checkPage cycle. The nested call returns true, so without an
		// override of checkPage the page counts as valid and its flag is cleared.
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
	@Override
	public boolean checkPage()
	{
		// Same guard from the checkPage side. The nested validatePage call ends at this test and
		// returns true.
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
	@Override
	public void refresh()
	{
	}

	@Override
	public void onDialogClose()
	{
	}
}
