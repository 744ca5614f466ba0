package ds.util.windows;

import ds.util.AppContext;
import ds.util.ConfigRegistry;
import ds.util.GlassPane;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;

/**
 * Base of the console's main window: the display units kept in the settings, the default server
 * port, the open child dialogs, a status line for the discovery progress, and a GlassPane.
 */
public class MainWindow extends JFrame implements PropertyChangeListener, OwnerWindow
{

	/**
	 * The server listens on this TCP port and answers discovery datagrams on the same UDP port.
	 */
	public static final int DEFAULT_PORT = 4404;

	// Display units; ConfigRegistry.loadUnits/saveUnits read and write them (same defaults).
	public static int monitorUnit = 2;
	public static int logsUnit = 3;
	public static int reportsUnit = 1;
	public static boolean enableDefault = true;

	private static final NetworkSettings networkSettings = new NetworkSettings();

	/**
	 * Dialogs opened from this window, closed with it.
	 */
	public final DialogStack dialogStack = new DialogStack();

	/**
	 * Shows the "Info" text of a running server search; the subclass places it in its layout.
	 */
	protected final JLabel statusLine = new JLabel(" ");

	public MainWindow()
	{
		super();
	}

	public MainWindow(String title)
	{
		super(title);
	}

	@Override
	protected JRootPane createRootPane()
	{
		JRootPane root = super.createRootPane();
		root.setGlassPane(new GlassPane());
		return root;
	}

	@Override
	public GlassPane getGlassPane()
	{
		return (GlassPane) super.getGlassPane();
	}

	/**
	 * The settings file registered as current with ConfigRegistry, or null before the start
	 * registers one.
	 */
	public static AppContext getAppContext()
	{
		return ConfigRegistry.current();
	}

	/**
	 * Default server port for "tcp" and "udp" (the same port for both).
	 */
	public static int getDefaultPort(String protocol)
	{
		return DEFAULT_PORT;
	}

	/**
	 * Local address and port that discovery sockets bind to.
	 */
	public static NetworkSettings getNetworkSettings()
	{
		return networkSettings;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("Info".equals(evt.getPropertyName()))
		{
			String text = (String) evt.getNewValue();
			statusLine.setText(text == null || text.isEmpty() ? " " : text);
		}
	}

	@Override
	public void dispose()
	{
		dialogStack.closeAll();
		super.dispose();
	}

	@Override
	public void registerDialog(Window dialog)
	{
		dialogStack.add(dialog);
	}

	@Override
	public void unregisterDialog(Window dialog)
	{
		dialogStack.remove(dialog);
	}

	public void addDialog(Window dialog)
	{
		registerDialog(dialog);
	}

	public void removeDialog(Window dialog)
	{
		unregisterDialog(dialog);
	}

	/**
	 * Local end of the discovery sockets: any local address, any free port.
	 */
	public static final class NetworkSettings
	{
		private final InetAddress address = new InetSocketAddress(0).getAddress();
		private final int port = 0;

		public InetAddress getAddress()
		{
			return address;
		}

		public int getPort()
		{
			return port;
		}
	}
}
