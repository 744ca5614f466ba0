package ds.multiconn;

/**
 * One row of a connection table: the server and its connection.
 */
public final class ConnectionRow
{
	public final ConnectionItem item;

	public ConnectionRow(ConnectionItem item)
	{
		this.item = item;
	}

	public boolean isConnected()
	{
		return item.getConnection() != null && item.getConnection().isConnected();
	}
}
