package ds.util.windows;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JInternalFrame;

/**
 * The open child windows (dialogs, internal frames, cancelable pages) of one owner, so that the
 * owner can close them all. The callers use several names for adding, removing and closing; each
 * extra name is a one-line delegate.
 */
public class DialogStack
{

	private final ArrayList<Object> children = new ArrayList<>();

	/**
	 * Remembers an open child. The same child may be added more than once; each add needs a remove.
	 */
	public synchronized void add(Object child)
	{
		children.add(child);
	}

	/**
	 * Forgets the most recent entry of child. A child that is not held is ignored.
	 */
	public synchronized void remove(Object child)
	{
		int i = children.lastIndexOf(child);

		if (i >= 0)
		{
			children.remove(i);
		}
	}

	/**
	 * Closes every held child, newest first, and empties the stack. A CancelableWindow is
	 * cancelled; any other window or internal frame is hidden and disposed.
	 */
	public void closeAll()
	{
		Object[] open;

		synchronized (this)
		{
			open = children.toArray();
			children.clear();
		}

		for (int i = open.length - 1; i >= 0; i--)
		{
			Object child = open[i];

			if (child instanceof CancelableWindow)
			{
				((CancelableWindow) child).cancel();
			}
			else if (child instanceof Window)
			{
				((Window) child).setVisible(false);
				((Window) child).dispose();
			}
			else if (child instanceof JInternalFrame)
			{
				((JInternalFrame) child).dispose();
			}
		}
	}

	public void push(Object child)
	{
		add(child);
	}

	public void pop(Object child)
	{
		remove(child);
	}

	public void register(Object child)
	{
		add(child);
	}

	public void unregister(Object child)
	{
		remove(child);
	}

	public void beforeShow(Object child)
	{
		add(child);
	}

	public void afterShow(Object child)
	{
		remove(child);
	}

	public void release()
	{
		closeAll();
	}

	public void clear()
	{
		closeAll();
	}

	public void cancelAll()
	{
		closeAll();
	}
}
