package ds.util.windows;

import java.awt.Window;

import javax.swing.JInternalFrame;

/**
 * A window or page that its owner can close from outside. Every method has a body, so an
 * implementor overrides only the one it needs.
 */
public interface CancelableWindow
{

	/**
	 * Aborts this window; by default the same as dismiss().
	 */
	default void cancel()
	{
		dismiss();
	}

	/**
	 * Hides and disposes this window. Anything that is not a window or internal frame is left alone.
	 */
	default void dismiss()
	{
		if (this instanceof Window)
		{
			((Window) this).setVisible(false);
			((Window) this).dispose();
		}
		else if (this instanceof JInternalFrame)
		{
			((JInternalFrame) this).dispose();
		}
	}

	/**
	 * Called when the dialog holding this page closes.
	 */
	default void onDialogClose()
	{
	}
}
