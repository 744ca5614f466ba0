package ds.multiconn;

import ds.operator.DSOperator;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the servers the console is connected to: column 0 tells whether the connection is
 * open, column 1 names the server. run() checks the connections and updates the rows; it runs
 * again whenever the owner wants the table brought up to date.
 */
public abstract class ConnectionTableBase extends AbstractTableModel implements Runnable
{
	protected final DSOperator operator;

	/** Set by close(); a closed table takes no new connections. */
	protected boolean closed = false;

	private final ArrayList rows = new ArrayList();

	private final ArrayList connected = new ArrayList();

	public ConnectionTableBase(DSOperator operator)
	{
		this.operator = operator;
	}

	public int getColumnCount()
	{
		return 2;
	}

	public synchronized int getRowCount()
	{
		return rows.size();
	}

	public Class getColumnClass(int column)
	{
		return column == 0 ? Boolean.class : String.class;
	}

	public synchronized Object getValueAt(int row, int column)
	{
		if (row >= rows.size())
		{
			return null;
		}
		if (column == 0)
		{
			return connected.get(row);
		}
		return ((ConnectionRow) rows.get(row)).item.toString();
	}

	public synchronized ConnectionRow getRow(int row)
	{
		return (ConnectionRow) rows.get(row);
	}

	public void insertRow(ConnectionRow row)
	{
		int index;
		synchronized (this)
		{
			rows.add(row);
			connected.add(Boolean.valueOf(row.isConnected()));
			index = rows.size() - 1;
		}
		fireTableRowsInserted(index, index);
	}

	/** Shows the item's row again after the item changed. */
	public void rowChanged(ConnectionItem item)
	{
		int index = -1;
		synchronized (this)
		{
			for (int i = 0; i < rows.size(); i++)
			{
				ConnectionRow row = (ConnectionRow) rows.get(i);
				if (row.item == item)
				{
					connected.set(i, Boolean.valueOf(row.isConnected()));
					index = i;
				}
			}
		}
		if (index >= 0)
		{
			fireTableRowsUpdated(index, index);
		}
	}

	/** Closes every connection of the table; afterwards it takes no new ones. */
	public void close()
	{
		closed = true;
		ConnectionRow[] all;
		synchronized (this)
		{
			all = (ConnectionRow[]) rows.toArray(new ConnectionRow[rows.size()]);
		}
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].item.getConnection() != null)
			{
				all[i].item.getConnection().close();
			}
			rowChanged(all[i].item);
		}
	}

	/** Brings the connection column up to date. */
	public void run()
	{
		ConnectionRow[] all;
		synchronized (this)
		{
			all = (ConnectionRow[]) rows.toArray(new ConnectionRow[rows.size()]);
		}
		for (int i = 0; i < all.length; i++)
		{
			rowChanged(all[i].item);
		}
	}
}
