package ds.multiconn.findservice;

import ds.api.ConnectionSettings;
import ds.errmsg.ErrorLogger;
import ds.multiconn.ConnectionItem;
import ds.util.AddressCollector;
import ds.util.SettingsCodec;
import ds.util.UdpDiscoverer;
import ds.util.windows.MainWindow;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Probes one target on its own thread, stores the items it finds in found, then notifies its
 * listeners. A comma-separated host list is split across child probers.
 */
public final  class HostProber extends Thread
	implements ProbeListener
{

	/**
	 * Result from Prober each result is a ConnectionItem.
	 */
	Vector found = new Vector();

    /**
     * Host to probe.
     * If host contains "," a new HostProber will be started for each item.
     */
    String host;
    int port;
    private boolean direct;
    private int timeout;
	private int pendingCount;
	private boolean multiHost;
	private boolean done;
	private Vector listeners = new Vector();


    /**
     * Creates new HostProber.
     *
     * @param hostList String - host(s) to probe
     * @param port_ int
     * @param direct_  true to probe the host directly, false to scan its
     *              subnet or the local broadcast addresses.
     * @param timeout_ int
     */
    public HostProber(
		String hostList,
		int port_,
		boolean direct_,
		int timeout_)
	{
		this.host = hostList;
		this.port = port_;
		this.direct = direct_;
		this.timeout = timeout_;
		this.done = false;
    }


    /**
     * Probe a single host for a service.
     * Results are placed in this.found.
     * @param target String
     * @param port int
     * @param timeout int
     * @return boolean    true if a service was found at the host specified
     */
    private boolean probeUdp
	(String target, int port, int timeout)
    {
        UdpDiscoverer finder;

        ConnectionSettings settings = null;
        try
        {
            // A failure while probing is logged, and the method then reports whatever found
            // already holds.
            finder = new UdpDiscoverer(
				MainWindow.getNetworkSettings().getAddress(),
				MainWindow.getNetworkSettings().getPort(),timeout);

			settings = finder.probe(target,port);

			if (settings != null)
			{
				try
				{
					//Get Host Info
					java.net.InetAddress iaddress
					= InetAddress.getByName(target);

					ConnectionItem c = new ConnectionItemImpl();
					c.setName(SettingsCodec.getName(settings));
					c.setHost(target);
					c.setSettings(settings);
					c.setPriority(port);
					c.setHost(target);
					c.setVersion(iaddress.getHostAddress());

					this.found.add(c);
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
			}

        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

		if (this.found.size() > 0)
		{
			return true;
		}

    	return false;
    }


    /**
     * Scan the addresses of the target's subnet, or the broadcast
     * addresses of all local interfaces if target is null.
     * Results are placed in this.found.
     *
     * @param target String
     * @param port int
     * @param timeout int
     * @return boolean
     */
    private boolean scanBroadcast
	(String target, int port, int timeout)
    {

		try
		{

			AddressCollector collector = new  AddressCollector();
			if (target != null)
			{
				InetAddress address = InetAddress.getByName(target);

				int maxThreads=250;
				ArrayList addresses = new ArrayList();
				// Bytes are signed, so an octet of 255 reads as -1. Only a 4-byte (IPv4) address
				// has a .0 or .255 subnet form; any other address is scanned alone.
				byte[] raw = address.getAddress();
				// a host address is scanned alone; a .0 or .255 address
				// stands for every host of its subnet
				if (raw.length != 4 || (raw[3] != 0 && raw[3] != -1))
				{
					addresses.add(address);
				}
				else
				{
					for (int n = 1; n < 255; n++)
					{
						raw[3] = (byte)n;
						try
						{
							addresses.add(InetAddress.getByAddress(raw));
						}
						catch (Exception ex)
						{
						}
					}
				}
				collector.scan(timeout, port, maxThreads, addresses);

			}
			else
			{
				int maxThreads=250;
				try
				{
					// collect the broadcast addresses of all active interfaces
					ArrayList broadcasts = new ArrayList();
					Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements())
					{
						NetworkInterface ni = (NetworkInterface)interfaces.nextElement();
						// Loopback and inactive interfaces are skipped. Addresses without a
						// broadcast address, such as IPv6, give null and are left out.
						if (ni != null && !ni.isLoopback() && ni.isUp())
						{
							for (InterfaceAddress ia : ni.getInterfaceAddresses())
							{
								InetAddress broadcast;
								if (ia != null && (broadcast = ia.getBroadcast()) != null)
								{
									broadcasts.add(broadcast);
								}
							}
						}
					}
					// keep IPv4 addresses only
					ArrayList addresses = new ArrayList();
					for (int k = 0; k < broadcasts.size(); k++)
					{
						String hostAddress = ((InetAddress)broadcasts.get(k)).getHostAddress();
						// A dot in the text form keeps only IPv4 addresses.
						if (hostAddress.indexOf('.') >= 0)
						{
							InetAddress[] resolved = new InetAddress[0];
							try
							{
								resolved = InetAddress.getAllByName(hostAddress);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							// If lookup yields nothing, the address itself is used so that the
							// interface is still scanned.
							if (resolved.length == 0)
							{
								resolved = new InetAddress[] {InetAddress.getByName(hostAddress)};
							}
							for (int m = 0; m < resolved.length; m++)
							{
								addresses.add(resolved[m]);
							}
						}
					}
					collector.scan(timeout, port, maxThreads, addresses);
				}
				catch (Exception ex)
				{
					ErrorLogger.log(ex);
				}
			}

		//Add a ConnnectionItem for each responce
			for(int j = 0; j < collector.getCount();j++)
			{
				// One item per response collected. The host also serves as the version text.
				ConnectionItem c = new ConnectionItemImpl();
				c.setName(SettingsCodec.getName(collector.getSettings(j)));
				c.setHost(collector.getHost(j));
				c.setSettings(collector.getSettings(j));
				c.setPriority(port);
				c.setVersion(collector.getHost(j));

				this.found.add(c);
			}

	    }
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}

		if (this.found.size() > 0)
		{
			return true;
		}
		return false;

    } // end scanBroadcast() *******************************************

/*
*
*/
public final void run()
{
		if (this.host != null)
		{
			if (this.host.indexOf(",") >= 0)
			{
				String thisHost=null;
				StringTokenizer st = new StringTokenizer(this.host, ",");
				this.multiHost = true;
				// The count is set before any child starts, so the children's completions can
				// count it down.
				this.pendingCount = st.countTokens();
				while (st.hasMoreTokens())
				{
					thisHost = st.nextToken();
					HostProber hp = new HostProber(
							thisHost, this.port, this.direct, this.timeout);

					hp.addListener(this);
					hp.start();
				}
				// The parent probes nothing itself. Its single notification comes from
				// onProbeEvent.
				return;
			}
		}
		this.multiHost = false;
		// direct true goes to probeUdp, otherwise scanBroadcast. Listeners are notified even with no
		// results, which lets ServiceFinder stop waiting.
		if (this.direct == true)
		{

			this.probeUdp(host, port, timeout);
			//Any probe responce will already be in found ...Notify listeners
			notifyListeners(new ProbeEvent(this));
		}
		else
		{

			this.scanBroadcast(host, port, timeout);
			//Any probe responce will already be in found ...Notify listeners
			notifyListeners(new ProbeEvent(this));
		}
	} // end run() *****************************************************


	/*
	 * Called when a sub-HostProber probe has completed.
	 */
	public final synchronized void onProbeEvent(
		final ProbeEvent pe)
	{
		try
		{
			HostProber hpr = pe.prober;
			boolean hasResults = hpr.found.size() > 0;
			if (hasResults)
			{
				this.found.addAll(hpr.found);
				// The first child with results notifies at once. Setting the count to -1 makes the
				// decrement below give -2, so zero is never reached again and listeners hear only
				// once.
				if (this.multiHost && !this.done)
					{
						notifyListeners(new ProbeEvent(this));
						this.pendingCount = -1;
					}
			}
		}
		finally
		{
			--this.pendingCount;
		}
		// When no child found anything, the last child brings the count to zero and the empty
		// result is reported once.
		if (this.pendingCount == 0)
		{
			notifyListeners(new ProbeEvent(this));
		}
	} // end onProbeEvent() ********************************************


	/*
	 * Add the ProbeListener supplied.
	 */
    public final void addListener(ProbeListener pl)
    {
        this.listeners.add(pl);
    } // end addListener() ********************************************


	/*
	 * Fire an event.
	 */
	private void notifyListeners(ProbeEvent pe)
	{
		// Listeners run on the calling prober's thread and must be added before start().
		for (int i = 0; i < this.listeners.size(); i++)
		{
			((ProbeListener)this.listeners.get(i)).onProbeEvent(pe);
		}
		this.done = true;
	} // end notifyListeners() *****************************************

} // end HostProber{} ***********************************************
