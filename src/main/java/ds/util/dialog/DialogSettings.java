package ds.util.dialog;

import javax.swing.JComponent;

/**
 * The first page of a DialogChain; its selected index picks the step that follows.
 */
public interface DialogSettings
{

	boolean next();

	int getSelectedIndex();

	boolean finish();

	JComponent getComponent();

	String getTitle();
}
