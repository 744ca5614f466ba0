package ds.multiconn.findservice;

import ds.api.ConfigEntry;
import ds.api.ConnectionSettings;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.multiconn.ConnectionItem;
import ds.util.TextUtil;
import ds.util.locale.ClientNoComparator;
import ds.util.windows.DialogStack;

/**
 * Connection item found by the service search.
 *
 */
final class ConnectionItemImpl implements ConnectionItem {
    private ApiClient connection;

    private DialogStack tags;

	private String name;					// Display name
	private String host;					// Host name or IP address
	private ConnectionSettings settings;	// Corresponding settings
	private boolean enabled;				// false sorts the item after enabled ones

	private int priority;
	private String group;					// optional group assignment
	private String address;					// optional address
	private String vendor;					// optional vendor name/code
	private boolean flagged;
	private boolean reversed;				// true to show the host after the name
	private String version;
	private String alias;   				// taken from an "@@" settings entry
	private int dbType;
	private int clientType;
	private long lastSeen;
	private String serverVersion;
	private String userName;				// login of the connection
	private String password;
	private String server;					// server chosen in the connection dialog
	private final ConnectionItem.TableListener tableListener = new ConnectionItem.TableListener(this);


	/**
	 * Static, so setDisplayMode on any one item changes the display text, tooltip and sort order
	 * of every item. 0 means by name and 1 means by host.
	 */
	private static int displayMode = 0;
		// How to display Connections: 0 by name, 1 by host

	private boolean initial;


	/**
	 * Creates new ConnectionItemImpl with name and host both set to empty strings.
	 */
	public ConnectionItemImpl()
	{
		// Defaults
		this.connection = null;
		this.tags = new DialogStack();
		this.name = "";
		this.host = "";
		this.enabled = true;
		this.group = "";
		this.address = "";
		this.vendor = "";
		this.reversed = false;
		this.version = "";
		this.alias=null;
		this.lastSeen=0;

	} // end ConnectionItemImpl() **************************************


	/**
	 * Sort order: this item sorts after null. Enabled items come before disabled ones. Then items
	 * compare by name (mode 0 only), then by host, and on a full tie an item with a connection
	 * comes first. A non-ConnectionItem is compared by name against its toString().
	 */
	public final int compareTo(Object that)
	{
		if (that == null)
		{
			return 1;
		}
		if (!(that instanceof ConnectionItem))
		{
			return ClientNoComparator.compare(
				(Object)this.name, (Object)that.toString());
		}

		if (!this.enabled && ((ConnectionItem)that).isEnabled())
		{
			return 1;
		}

		if (this.enabled && !((ConnectionItem)that).isEnabled())
		{
			return -1;
		}

		int compare = 0;
		// In host mode the name is skipped, so items order by host alone, matching display text
		// that starts with the host.
		if(displayMode == 0){
			//if displayed by name
			compare = ClientNoComparator.compare(
				(Object)this.name, (Object)((ConnectionItem)that).getName());
		}
		if (compare == 0)
		{
			compare = TextUtil.compare(
				this.host, ((ConnectionItem)that).getHost());
		}

		// tie-break: an item with a connection comes first
		if (compare == 0)
		{
			if (connection != null &&
			((ConnectionItem)that).getConnection() == null)
			{
				return -1;
			}
			if (connection == null
		  && ((ConnectionItem)that).getConnection() != null)
			{
				return 1;
			}
		}

		return compare;
	} // end compareTo() ***********************************************


	public final String getDisplayText()
	{
		if(displayMode == 1){
			return (this.host + " (" + this.name +")");
		}else if(this.reversed){
			return (this.name + " (" + this.host +")");
		}else{
			return this.name;
		}
	} // end getDisplayText() *************************************************


	public final String toString()
	{
		return getDisplayText();

	} // end toString() ************************************************


	public final void setReversed(boolean rev)
	{
		this.reversed=rev;
	}


	public final String getVersion()
	{
		return this.version;
	}


	public final void setVersion(String s)
	{
		this.version = s;
	}


	public final String getGroup()
	{
		return this.group;
	}


	public final void setGroup(String s)
	{
		this.group = s;
	}


	public final String getVendor()
	{
		return this.vendor;
	}


	public final void setVendor(String v)
	{
		this.vendor = v;

	} // end setVendor() ***********************************************


	public final String getAddress()
	{
		return this.address;

	} // end getAddress() **********************************************


	public final void setAddress(String a)
	{
		this.address = a;

	} // end setAddress() **********************************************


	public final int getPriority()
	{
		return this.priority;

	} // end getPriority() *********************************************


	public final void setPriority(int p)
	{
		this.priority = p;

	} // end setPriority() *********************************************


	public final String getName()
	{
		return this.name;

	} // end getName() *************************************************


	public final void setName(String n)
	{
		this.name = n;

	} // end setName() ***************************************************


	public final String getHost()
	{
		return this.host;

	} // end getHost() *************************************************


	public final void setHost(String h)
	{
		this.host = h;

	} // end setHost() *************************************************


	public final ConnectionSettings getSettings()
	{
		return this.settings;

	} // end getSettings() *********************************************


	public final void setSettings(ConnectionSettings c)
	{
		this.settings = c;
		// The alias is cleared first, so new settings without an "@@" entry drop any previous
		// alias. When several "@@" entries exist, the last one wins.
		this.alias = null;


		// Every entry is checked against every prefix, so one entry can set more than one field.
		if (this.settings != null)
		{
			if (this.settings.entries != null)
			{
				ConfigEntry ce = null;
				String key=null;

				for (int i = 0; i < this.settings.entries.size(); i++)
				{
					ce = (ConfigEntry)this.settings.entries.get(i);

					if (ce.text.startsWith("@@"))
					{
						this.alias = ce.text.substring(2);
					}

					if (ce.text.startsWith("[CLIENT_STATUS]:"))
					{
						// 16 is the length of "[CLIENT_STATUS]:".
						key = ce.text.substring(16 );

						if (key.equals("@Initial"))
						{
							// This rewrites the entry's text in the settings object itself, so
							// holders of the same settings see "Initial".
							ce.text = "Initial"   ;
							// Nothing here sets initial back to false. Only resetInitial clears
							// it.
							initial = true;
						}
					}

					if(ce.text.startsWith("[DB_TYPE]:")){
						// 10 is the length of "[DB_TYPE]:".
						String dbSub = ce.text.substring(10);
						// Non-numeric text throws NumberFormatException out of setSettings, and
						// the entries after it are not read.
						this.dbType = Integer.parseInt(dbSub);
					}
					if(ce.text.startsWith("[CLIENT_TYPE]:")){
						// 14 is the length of "[CLIENT_TYPE]:".
						String clientSub = ce.text.substring(14);
						this.clientType = Integer.parseInt(clientSub);
					}
					if (ce.text.startsWith("#VERSION:"))
					{
						// 9 is the length of "#VERSION:". This value turns the tooltip into HTML.
						this.serverVersion = ce.text.substring(9);
					}

				}
			}
		}

	} // end setSettings() *********************************************


	public final boolean isEnabled()
	{
		return this.enabled;

	} // end isEnabled() ***********************************************


	public final void setEnabled(boolean e)
	{
		this.enabled = e;

	} // end setEnabled() ***********************************************


	public final String getAlias()
	{
		return this.alias;

	} // end getAlias() ************************************************


	public final void setAlias(String s)
	{
		this.alias = s;

	} // end setAlias() ************************************************


	/**
	 * @return int  the client type plus 100.
	 *
	 */
	public final int getClientTypeCode()
	{
		// For example, client type 3 gives 103.
		int output=this.clientType+ 100;

		return output;
	} // end getClientTypeCode() **************************************


    /**
     * @return the connection or null
     */
    public final ApiClient getConnection()
	{
		return this.connection;
	}


    public final void setParentItem(ApiClient connection)
    {
		this.connection = connection;
		this.tableListener.itemChanged();
    }


    public final void setConnection(ApiClient connection)
    {
		setParentItem(connection);
    }


    public final ConnectionItem.TableListener getTableListener()
    {
		return this.tableListener;
    }


    public final void setUserName(String userName)
    {
		this.userName = userName;
    }


    public final void setPassword(String password)
    {
		this.password = password;
    }


    public final void setServer(String server)
    {
		this.server = server;
    }


	public final DialogStack getTags()
	{
		return this.tags;
	}


	public final boolean isParentOnline()
	{
		// An item with no connection counts as offline.
		if (connection != null)
		{
			if ( connection.isOnline())
			{
				return true;
			}
		}
		return false;
	}


	public final void setDisplayMode(int mode_)
	{
		displayMode=mode_;
	}


	public final int getDisplayMode()
	{
		return displayMode;
	}


	/**
     * Get the Tool Tip text for a ConnectionItem.
     * If adding the ServerVersion information the html is handled here.
	 */
	public final String getToolTipText()
	{
		String output ="";

		// The tooltip shows whichever of name and host is not leading the display text.
		if(displayMode==1){
			// display by Host.  Add Name as supplimental text
			output = this.getName();
		}else {
			// display by name.  Add Host as supplimental text
			output = this.getHost();
		}
		// Wrapped in HTML only when a "#VERSION:" entry was seen, so the line break renders.
		// Otherwise the tooltip is plain text.
		if(this.serverVersion!=null){
			String vs= "<html>"+output+"<br>&nbsp;&nbsp;&nbsp;&nbsp;" +
					Messages.getString("ds.multiconn.findservice.ConnectionItemImpl.ToolTip.Version") +
					this.serverVersion +"</html>";
			output = vs;
		}
        return output;
    } // end getToolTipText() ******************************************

	/**
	 * @return boolean true if the settings marked this item as initial
	 */
	public final boolean isInitial()
	{
		return this.initial;
	}


    public final void resetInitial(boolean i)
    {
		this.initial = false;
    }

} // end ConnectionItemImpl{} **************************************
