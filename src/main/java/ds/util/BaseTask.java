package ds.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A named job that a menu item or button starts. By default an action runs it on its own thread,
 * named after the job.
 */
public abstract class BaseTask implements Runnable, ActionListener
{

	protected final String name;

	public BaseTask(String name)
	{
		this.name = name;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		new Thread(this, name).start();
	}
}
