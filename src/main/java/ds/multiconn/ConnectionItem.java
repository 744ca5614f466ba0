package ds.multiconn;

import ds.api.ConnectionSettings;
import ds.api.abstractapi.ApiClient;

/**
 * A server the console can connect to: found by the server search or entered by hand, and the
 * connection made to it.
 */
public interface ConnectionItem extends Comparable
{
	String getName();

	void setName(String name);

	String getHost();

	void setHost(String host);

	ConnectionSettings getSettings();

	void setSettings(ConnectionSettings settings);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	void setPriority(int priority);

	void setVersion(String version);

	void resetInitial(boolean initial);

	/** The connection to the server, null while not connected. */
	ApiClient getConnection();

	void setConnection(ApiClient connection);

	void setUserName(String userName);

	void setPassword(String password);

	void setServer(String server);

	TableListener getTableListener();

	/**
	 * Tells the connection table that shows the item when the item changes.
	 */
	final class TableListener
	{
		private final ConnectionItem item;
		private ConnectionTableBase table;

		public TableListener(ConnectionItem item)
		{
			this.item = item;
		}

		public void attach(ConnectionTableBase table)
		{
			this.table = table;
		}

		public void itemChanged()
		{
			if (table != null)
			{
				table.rowChanged(item);
			}
		}
	}
}
