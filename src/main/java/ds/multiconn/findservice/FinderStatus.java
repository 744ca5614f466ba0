package ds.multiconn.findservice;

/**
 * State of a running server search, as the progress spinner shows it.
 */
public interface FinderStatus
{
	boolean isRunning();

	String getStatusText();
}
