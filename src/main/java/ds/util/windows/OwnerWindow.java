package ds.util.windows;

import java.awt.Window;

/**
 * A window that keeps track of the dialogs opened from it, so it can close them when it closes.
 */
public interface OwnerWindow
{

	void registerDialog(Window dialog);

	void unregisterDialog(Window dialog);
}
