package ds.util.dialog;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A sequence of pages that DialogHost shows with Back, Next and Finish.
 */
public interface Step
{

	boolean hasNext();

	boolean hasPrevious();

	boolean canFinish();

	boolean next();

	boolean previous();

	boolean finish();

	Dimension getPreferredSize();

	String getTitle();

	JComponent getComponent();
}
