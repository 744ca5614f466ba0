package ds.multiconn.findservice;

import ds.api.ConfigEntry;
import ds.api.ConnectionSettings;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.multiconn.ConnectionItem;
import ds.util.AppContext;
import ds.util.ConfigSection;
import ds.util.locale.NumberFormats;
import ds.util.windows.MainWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Searches the network for services.
 *
 */
public final class ServiceFinder extends Thread
	implements FinderStatus, ProbeListener
{
	/**
	 * Static, so a search running in any instance makes every other run() return at once. It is
	 * cleared in the finally block.
	 */
	public static boolean running = false;
		// used to prevent multiple discoveries are running at the same time

	private String statusText;				// for use by progress spinner
	public Vector results;					// probe results
	private int udpTimeout = 4;
		// time out for UDP broadcast packets (ping)
	private int tcpTimeout = 2;
		// time out for a TCP handshake
	private ArrayList targets;             // targets to probe
	private Vector probers;                 // probers still running


    /*
     * Configuration section holding the connect settings
     */
    private String configSection;

	private boolean stopped = false;

    private MainWindow uiListener;


	/**
	 * Creates new ServiceFinder with UI listener.
     * @param mw the MainWindow that shows the search progress.
	 */
	public ServiceFinder(MainWindow mw)
	{
		this.statusText = "";
		this.results = new Vector();
        this.probers = new Vector();

		this.targets = new ArrayList();

		this.configSection = "connect";

        this.uiListener = mw;

	} // end ServiceFinder() *******************************************


	/**
	 *
	 */
	public final boolean isRunning()
	{
		// Reads the static flag, so the answer is shared by all instances.
		return this.running;

	} // end isRunning() ***********************************************


	/**
	 *
	 */
	public final String getStatusText()
	{
		return this.statusText;

	} //


	private void addResult(ConnectionItem result)
	{
		ApiMessage settings = result.getSettings();

		   for (int i = 0; i < settings.entries.size(); i++)
		   	{
		   		ConfigEntry entry = (ConfigEntry)settings.entries.get(i);
		   		// Results whose settings hold a "#APPLIANCE_COMPUTER" entry are dropped without a
		   		// trace.
		   		if ( entry.text.equals("#APPLIANCE_COMPUTER") )
				{
					return;
				}
		   	}
			this.results.add(result);
	} // end addResult() ***********************************************


	/**
	 * Polls for instances of various servers.
	 */
	public final void run()
	{
		if (this.running == true)
		{
			return;
		}
		// Set before the spinner starts, because the spinner's loop ends as soon as isRunning() is
		// false.
		this.running = true;

		try
		{
			ProgressSpinner indicator = new ProgressSpinner(this);
			indicator.addInfoListener(this.uiListener);
			indicator.start();

			// initialize data
			ProbeTarget defaultTarget = new ProbeTarget();
			defaultTarget.direct = false;
				// false indicates that the target's subnet (or the local
				// broadcast addresses) is scanned instead of probing the host directly
			defaultTarget.host = null;
				// null indicates that the broadcast addresses of all
				// local interfaces are used
			defaultTarget.port = MainWindow.getDefaultPort("udp");
			// add the default to the 1st position
			this.targets.add(0, defaultTarget);

			AppContext appContext = MainWindow.getAppContext();
			if (appContext != null)
			{
				String str = null;
				ConfigSection connCs = appContext.config;
				if (connCs != null)
				{
		            // Values are in seconds, with a default of 4. An unparseable value is logged
		            // and the previous value of 4 stays.
		            str = connCs.getValue(
						this.configSection, "UDPTime", "4");
					try
					{
						this.udpTimeout = Integer.parseInt(str);
					}
					catch (Exception ex)
					{
						ErrorLogger.log(ex);
					}
		            str = connCs.getValue(this.configSection, "TCPTimeOut", "2");
					try
					{
						this.tcpTimeout = Integer.parseInt(str);
					}
					catch (Exception ex)
					{
						ErrorLogger.log(ex);
					}
		            // get local targets
					int i = 0;
					int defPort = MainWindow.getDefaultPort("udp");
					// Reads host0, host1 and so on until the first missing key. With host0 and
					// host2 only, host2 is never read.
					while (true)
					{
						try
						{
				            str = connCs.requireValue(
								this.configSection, "host" + i);
							// Each entry has the form "<host> <port...>"; the part after the host may be absent.
							// "udp" anywhere in the rest selects the broadcast scan instead of a
							// direct probe. For example, "srv1 5000 udp" scans with port 5000. If no
							// leading number parses, the default port is used.
							int splitPos = str.trim().indexOf(' ');
							if (splitPos < 0) splitPos = str.trim().length();
							String host = str.trim().substring(
								0, splitPos).trim();
							str = str.trim().substring(splitPos).trim();
							String str2 = str.toLowerCase();
							ProbeTarget pt = new ProbeTarget();
							pt.direct = str2.indexOf("udp") < 0;
							pt.host = host;
							pt.port = defPort;
							try
							{
								pt.port =
									NumberFormats.getNumberFormat().parse(
										str2).intValue();
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
			            // add to calculated targets
							this.targets.add(pt);
						}
						catch (NoSuchElementException nsee)
						{
                            // no more "host" tags, give up
							break;
						}
						++i;
					}
					i = 0;
					while (true)
					{
						try
						{
				            str = connCs.requireValue(
								this.configSection, "subnet" + i);
							int splitPos = str.trim().indexOf(' ');
							if (splitPos < 0) splitPos = str.trim().length();
							String subPrefix = str.trim().substring(
								0, splitPos).trim();
							str = str.trim().substring(splitPos).trim();
							String str2 = str.toLowerCase();
							ProbeTarget pt = new ProbeTarget();
							pt.direct = str2.indexOf("udp") < 0;
							pt.host = subPrefix + ".255";
							pt.port = defPort;
							try
							{
								pt.port
									= NumberFormats.getNumberFormat().parse(str2).intValue();
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
				            // add to calculated targets
							this.targets.add(pt);
						}
						catch (NoSuchElementException nsee)
						{
                            // no more "subnet" tags, give up
							break;
						}
						++i;
					}
				}
			}
			// find servers
			this.statusText = Messages.getString(
				"multiconn.Searching.LAN");
			HostProber hp = null;
			ProbeTarget target = null;
			for (Iterator it = this.targets.iterator(); it.hasNext(); )
			{
				target = (ProbeTarget)it.next();

				// Timeouts are converted from seconds to milliseconds, so 2 becomes 2000.
				if (target.direct)
				{
					hp = new HostProber(
						target.host, target.port, target.direct,
						this.tcpTimeout * 1000);
				}
				else
				{
					hp = new HostProber(
						target.host, target.port, target.direct,
						this.udpTimeout * 1000);
				}

				// Added before start, so the prober is already listed when its completion removes
				// it. Otherwise the wait loop could end early or never.
				this.probers.add(hp);
				hp.addListener(this);
				hp.start();
			}
			// wait for all probes to end
			while (this.probers.size() > 0)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(Exception ex)
				{
				}
			}
            // Check if any responses were received
			if (this.results.size() == 0)
			{
				hp = new HostProber(
					"127.0.0.1", MainWindow.getDefaultPort("tcp"), true,
					this.tcpTimeout * 1000);
				this.probers.add(hp);
				hp.addListener(this);
				hp.start();
	            // wait for all probes to end
				while (this.probers.size() > 0)
				{
					try
					{
						Thread.sleep(100);
					}
					catch(Exception ex)
					{
					}
				}
			}
            // remove duplicates
			Object[] objs = this.results.toArray();
			// Sorting puts equal host and name next to each other, with enabled items first. Each
			// run keeps its first item, so an answered item beats a disabled placeholder that has
			// the same host and name.
			Arrays.sort(objs);
			this.results.clear();
			ConnectionItem temp = null;
			for (int i = 0; i < objs.length; i++)
			{
				ConnectionItem c = (ConnectionItem)objs[i];
				if ( temp == null
				|| !c.getHost().equals(temp.getHost())
				|| !c.getName().equals(temp.getName()) )
				{
					this.results.add(c);
					temp = c;
				}
			}
		}
		finally
		{
			// Cleared even when a step throws, so later searches can still start.
			this.running = false;
		}
	} // end run() *****************************************************


	/**
	 * Called when a HostProber has completed.
	 */
	public final synchronized void onProbeEvent(
		final ProbeEvent pe)
	{
		// Synchronized because each prober calls this from its own thread.
		HostProber hpr = pe.prober;

		if (hpr.found.size() > 0)
		{
			for (int i = 0; i < hpr.found.size(); i++)
			{
				this.addResult((ConnectionItem)hpr.found.get(i));

			}

		}
		else//if not in results create an entry for the target host
		{
			// An unanswered named target still appears, as a disabled item named after its host,
			// with the port as its priority.
			if (hpr.host != null && hpr.host.length() > 0)
			{
				String ianame = hpr.host;
				ConnectionItem c = new ConnectionItemImpl();
				c.setName(ianame);
				c.setHost(ianame);
				c.setPriority(hpr.port);
				c.setVersion(ianame);
				c.setSettings(new ConnectionSettings());
				c.setEnabled(false);
				c.resetInitial(false);

				this.addResult(c);
			}
		}

		// Removed last, so run() stops waiting only after this prober's results are stored.
		this.probers.remove(hpr);
	} // end onProbeEvent() ********************************************

} // end ServiceFinder{} *********************************************
