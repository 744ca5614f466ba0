package ds.util.dialog;

import ds.operator.dialogs.panels.vdrdialogs.VdrDialogPanel;

/**
 * One page of a DialogHost configuration dialog. Where the pages use two names for one thing,
 * the first name falls back to the second.
 */
@SuppressWarnings("serial")
public abstract class DialogPanel extends VdrDialogPanel
{

	/**
	 * Text shown above the page.
	 */
	public abstract String getDescription();

	public String getHelpId()
	{
		return getHelpKey();
	}

	public String getHelpKey()
	{
		return null;
	}

	public boolean isFinishEnabled()
	{
		return true;
	}

	/**
	 * Forgets the user's selection on the page; false if it cannot.
	 */
	public boolean clearSelection()
	{
		return true;
	}

	/**
	 * Takes the page's input into the settings; false keeps the dialog open.
	 */
	public boolean applySettings()
	{
		return saveSettings();
	}

	public boolean saveSettings()
	{
		return true;
	}

	public boolean isResizable()
	{
		return false;
	}
}
