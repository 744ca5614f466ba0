package ds.util;

/**
 * Run flag shared between a window and its worker thread; the window clears it to stop the worker.
 */
public class StateHolder
{

	public volatile boolean running = true;
}
