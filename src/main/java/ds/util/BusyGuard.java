package ds.util;

/**
 * Re-entry guard for user actions. The enter-side call of a second action while one runs is
 * refused; the leave-side call runs in finally even then, so the guard counts depth instead of
 * holding a flag. The callers use several name pairs; each is a delegate of enter/leave.
 */
public class BusyGuard
{

	private int depth = 0;

	/**
	 * @throws BusyException if another action holds the guard
	 */
	public synchronized void enter()
	{
		depth++;

		if (depth > 1)
		{
			throw new BusyException();
		}
	}

	public synchronized void leave()
	{
		if (depth > 0)
		{
			depth--;
		}
	}

	public void exit()
	{
		leave();
	}

	/**
	 * Same as enter(), for callers that catch the checked UtilException.
	 */
	public void acquire() throws UtilException
	{
		try
		{
			enter();
		}
		catch (BusyException e)
		{
			throw new UtilException();
		}
	}

	public void release()
	{
		leave();
	}

	public void begin() throws UtilException
	{
		acquire();
	}

	public void end()
	{
		leave();
	}

	public void push()
	{
		enter();
	}

	public void pop()
	{
		leave();
	}
}
