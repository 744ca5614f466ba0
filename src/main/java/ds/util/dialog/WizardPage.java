package ds.util.dialog;

import javax.swing.JComponent;

/**
 * One page of a Wizard. Every query has a body that lets the wizard go on, so a page overrides
 * only what it checks.
 */
public interface WizardPage
{

	/**
	 * Called before the page is shown; false keeps the wizard on the page it was on.
	 */
	default boolean activate()
	{
		return true;
	}

	/**
	 * Called when the user leaves the page forwards; false keeps the page.
	 */
	default boolean next()
	{
		return true;
	}

	default boolean previous()
	{
		return true;
	}

	default boolean finish()
	{
		return true;
	}

	/**
	 * Heading shown above the page; by default its description.
	 */
	default String getTitle()
	{
		return getPageDescription2();
	}

	default boolean isPageValid()
	{
		return true;
	}

	default boolean isPageEnabled()
	{
		return true;
	}

	default boolean isVisibleOnScreen()
	{
		return true;
	}

	default String getPageDescription()
	{
		return "";
	}

	/**
	 * Second name of the description; by default getPageDescription().
	 */
	default String getPageDescription2()
	{
		return getPageDescription();
	}

	default String getPageHelpId()
	{
		return null;
	}

	JComponent getComponent();
}
