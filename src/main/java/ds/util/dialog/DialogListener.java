package ds.util.dialog;

/**
 * A dialog that its pages tell when their modified state changes.
 */
public interface DialogListener
{

	void updateApplyButton();
}
