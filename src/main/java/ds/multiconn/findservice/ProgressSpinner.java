/*
 * Shows a spinning progress indicator on its own thread while the FinderStatus reports running.
 * Every 250 ms it builds a line from the status text plus the next spinner character and fires it
 * as an "Info" PropertyChangeEvent to the registered listeners through SwingUtils. When running
 * ends it fires an empty text once.
 */
package ds.multiconn.findservice;

import ds.util.SwingUtils;
import ds.util.windows.MainWindow;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

public final class ProgressSpinner extends Thread
{
	private char[] frames = {'-','\\','|','/'};
	private int frame = 0;
	private FinderStatus status;
	/*
	 * Keep track of interested listeners and dispatch events appropriately.
	 */
    EventListenerList listeners = null;


    public ProgressSpinner(ServiceFinder s)
	{
		this.status = s;
	}


	public final void run()
	{
		String text = null;
		while (this.status.isRunning())
		{
			text = " " + this.status.getStatusText() + "  "
				+ this.frames[this.frame];

			// The frame index wraps after the fourth character, so successive texts end in -, \,
			// |, / and then repeat.
			++this.frame;
			if (this.frame >= this.frames.length)
			{
				this.frame = 0;
			}
			final PropertyChangeEvent pce = new PropertyChangeEvent(this, "Info", "", text);
			SwingUtils.invokeAndWaitSafely(
				new Runnable()
				{
					public void run()
					{
						fireInfoChange(pce);
					}
				});

			try
			{
				Thread.sleep(250);
			}
			catch (Exception ex)
			{
			}
		}

		// The empty new value replaces the last spinner line once the search stops.
		final PropertyChangeEvent endPce = new PropertyChangeEvent(this, "Info", "", "");
		SwingUtils.invokeAndWaitSafely(
			new Runnable()
			{
				public void run()
				{
					fireInfoChange(endPce);
				}
			});
	}


	/*
	 * Add the PropertyChangeListener supplied.
	 */
    public final synchronized void addInfoListener(
		MainWindow pcl)
    {
        if (this.listeners == null)
        {
        	this.listeners = new EventListenerList();
        }

        this.listeners.add(PropertyChangeListener.class, pcl);
    }


    /*
	 * Fire an event.
	 */
	private void fireInfoChange(
		PropertyChangeEvent pce)
	{
		if (this.listeners != null)
		{
			Object[] tmp = this.listeners.getListenerList();
			// EventListenerList keeps a flat array of class and listener pairs, so i steps by two
			// from the last pair, and later-added listeners are called first.
			for (int i = tmp.length - 2; i >= 0; i -= 2)
			{
				if (tmp[i] == PropertyChangeListener.class)
				{
					((PropertyChangeListener)tmp[i + 1]).propertyChange(pce);
				}
			}
		}
	}
}
