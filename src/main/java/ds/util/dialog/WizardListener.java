package ds.util.dialog;

/**
 * Told by DialogHost when the user finishes the wizard; false keeps the wizard open.
 */
public interface WizardListener
{

	boolean finish();
}
