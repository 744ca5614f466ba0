package ds.multiconn.findservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.multiconn.ConnectionItem;
import ds.operator.DSOperator;
import ds.operator.Screens;
import ds.util.ConfigRegistry;
import ds.util.windows.MainWindow;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.operator.dialogs.ConnectionDialog;
import standin.StandIn;

class ServiceFinderTest {

    /** The stand-in answers a direct probe of 127.0.0.1 with its settings: an enabled item. */
    @Test
    void directProbeFindsTheStandIn() throws Exception {
        StandIn s = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        int port = s.start(0);
        try {
            HostProber prober = new HostProber("127.0.0.1", port, true, 2000);
            prober.run();
            assertEquals(1, prober.found.size());
            ConnectionItem item = (ConnectionItem) prober.found.get(0);
            assertEquals("backup-server", item.getName());
            assertEquals("127.0.0.1", item.getHost());
            assertTrue(item.isEnabled());
        } finally {
            s.stop();
        }
    }

    /** A probe where nothing answers yields no server, and the finder lists the host disabled. */
    @Test
    void probeWhereNothingListensFindsNoServer() throws Exception {
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = silent.getLocalPort();
        try {
            ServiceFinder finder = new ServiceFinder(new MainWindow());
            HostProber prober = new HostProber("127.0.0.1", port, true, 500);
            prober.addListener(finder);
            prober.run();
            assertEquals(0, prober.found.size());
            assertEquals(1, finder.results.size());
            assertFalse(((ConnectionItem) finder.results.get(0)).isEnabled());
        } finally {
            silent.close();
        }
    }

    /** The finder finds the stand-in at 127.0.0.1; its connection dialog connects, and the table lists it connected. */
    @Test
    void foundServerConnectsAsASecondServer() throws Exception {
        StandIn s = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        int port = s.start(0);
        if (ConfigRegistry.find(DSOperator.SETTINGS_NAME) == null) {
            File settings = File.createTempFile("operator", ".ini");
            settings.deleteOnExit();
            ConfigRegistry.register(settings.getPath(), DSOperator.SETTINGS_NAME);
        }
        DSOperator[] op = new DSOperator[1];
        SwingUtilities.invokeAndWait(() -> {
            op[0] = new DSOperator();
            op[0].setVisible(true);
        });
        try {
            ServiceFinder finder = new ServiceFinder(op[0]);
            HostProber prober = new HostProber("127.0.0.1", port, true, 2000);
            prober.addListener(finder);
            prober.run();
            assertEquals(1, finder.results.size());
            ConnectionItem found = (ConnectionItem) finder.results.get(0);

            // as DSOperator.connectOtherServer does it, off the event thread
            new Thread(() -> op[0].connections.addConnection(found)).start();
            ConnectionDialog dialog = Screens.waitFor(() -> Screens.showing(ConnectionDialog.class));
            assertEquals("127.0.0.1", dialog.getHost());
            assertEquals(String.valueOf(port), dialog.portField.getText());
            SwingUtilities.invokeAndWait(dialog.okButton::doClick);
            Screens.waitFor(() -> op[0].connections.getRowCount() == 1);
            assertEquals(Boolean.TRUE, op[0].connections.getValueAt(0, 0));
            assertEquals("backup-server", op[0].connections.getValueAt(0, 1));
            assertTrue(found.getParentItem().isConnected());
            op[0].connections.close();
            assertEquals(Boolean.FALSE, op[0].connections.getValueAt(0, 0));
        } finally {
            SwingUtilities.invokeAndWait(op[0]::dispose);
            s.stop();
        }
    }
}
