package ds.multiconn.findservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.errmsg.Messages;
import ds.multiconn.ConnectionItem;
import ds.operator.DSOperator;
import ds.operator.Screens;
import ds.util.ConfigRegistry;
import ds.util.windows.MainWindow;

import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import app.operator.dialogs.ConnectionDialog;
import standin.StandIn;

class ServiceFinderTest {

    /** The stand-in answers a direct probe of 127.0.0.1 with its settings: an enabled item. */
    @Test
    void directProbeFindsTheStandIn() throws Exception {
        StandIn s = Screens.standIn();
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

    /**
     * Views > Connect to another server: a search where nothing answers says so; one that finds the stand-in
     * connects it after its login: the Servers frame lists it and its customers join the tree. A host entry
     * without a port is searched at the default port and ends neither the search nor the connect.
     */
    @Test
    void foundServerConnectsAsASecondServer() throws Exception {
        StandIn s = Screens.standIn();
        int port = s.start(0);
        Screens.settings();
        DSOperator[] op = new DSOperator[1];
        SwingUtilities.invokeAndWait(() -> {
            op[0] = new DSOperator();
            op[0].setVisible(true);
        });
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            ConfigRegistry.current().config.set("connect", "host0", "127.0.0.1 " + silent.getLocalPort());
            SwingUtilities.invokeAndWait(op[0]::connectOtherServer);
            JOptionPane none = Screens.waitFor(() -> Screens.optionPane(op[0]));
            assertEquals(Messages.get("multiconn.noserver"), none.getMessage());
            Screens.answer(none);

            ConfigRegistry.current().config.set("connect", "host0", "127.0.0.1 " + port);
            ConfigRegistry.current().config.set("connect", "host1", "127.0.0.1"); // no port: the default one
            SwingUtilities.invokeAndWait(op[0]::connectOtherServer);
            Screens.answer(Screens.waitFor(() -> Screens.optionPane(op[0])));
            ConnectionDialog dialog = Screens.waitFor(() -> Screens.showing(ConnectionDialog.class));
            assertEquals("127.0.0.1", dialog.getHost());
            assertEquals(String.valueOf(port), dialog.portField.getText());
            SwingUtilities.invokeAndWait(dialog.okButton::doClick);
            Screens.waitFor(() -> Screens.find(op[0].desktop, JInternalFrame.class));
            assertEquals(Boolean.TRUE, op[0].connections.getValueAt(0, 0));
            assertEquals("backup-server", op[0].connections.getValueAt(0, 1));
            TreeNode server = ((TreeNode) op[0].treeModel.getRoot()).getChildAt(0);
            assertEquals("backup-server", String.valueOf(server));
            assertTrue(server.getChildCount() > 0);
            op[0].connections.close();
            assertEquals(Boolean.FALSE, op[0].connections.getValueAt(0, 0));
        } finally {
            silent.close();
            SwingUtilities.invokeAndWait(op[0]::dispose);
            s.stop();
        }
    }
}
