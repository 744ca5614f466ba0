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
		return item.getParentItem() != null && item.getParentItem().isConnected();
	}
}
