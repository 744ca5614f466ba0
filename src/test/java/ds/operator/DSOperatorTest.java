/*
 * Checks the console's main window against one StandIn server shared by every test: startup,
 * loading the server tree as nodes open, refresh and rebuild, menu state, expand and collapse,
 * saving settings, and recovery from a failed connect. The server and a settings entry host0
 * pointing at it are set up once; each test then builds a new console on the event thread and
 * connects it from the settings, as main() does. Menu commands are found by their bundle text and
 * clicked; commandsDone then waits for the command threads and the event queue before the tree is
 * read. Tests that add or remove rows of the shared server data undo that in a finally block so
 * later tests see the original data.
 */
package ds.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.TreeEntry;
import ds.errmsg.Messages;
import ds.operator.trees.CustomerNode;
import ds.operator.trees.ProductNode;
import ds.util.ConfigRegistry;
import ds.util.TextUtil;
import ds.util.windows.MainWindow;

import java.awt.Component;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.operator.dialogs.ConnectionDialog;
import standin.StandIn;

class DSOperatorTest {

    /**
     * Shared by all tests; a test that changes its data restores it in finally.
     */
    static StandIn server;
    static int port;
    static File settings;
    DSOperator op;

    @BeforeAll
    static void startServer() throws Exception {
        server = Screens.standIn();
        port = server.start(0);
        Screens.settings();
        // Kept so the saveAll test can read back what was written to it.
        settings = ConfigRegistry.current().file;
        // host0 holds host and port separated by a space, the form the saveAll test expects to
        // find in the file.
        ConfigRegistry.current().config.set("connect", "host0", "127.0.0.1 " + port);
    }

    @BeforeEach
    void start() throws Exception {
        // as main() does it
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.setVisible(true);
            // Connects from the stored settings once the window is visible.
            op.connectToSettings();
        });
    }

    @AfterEach
    void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> op.dispose());
    }

    @Test
    void startShowsTheCustomersOfTheServer() throws Exception {
        // At first only the server node and its customers show; the customers stay collapsed.
        assertEquals("[backup-server, Acme Corp, Globex Ltd]", rows());
    }

    @Test
    void expandingACustomerAndAClientLoadsTheirChildren() throws Exception {
        // Row 1 is Acme Corp; expanding it loads its three clients.
        SwingUtilities.invokeAndWait(() -> op.tree.expandRow(1));
        assertEquals("[backup-server, Acme Corp, DSC001, DSC002, DSC003, Globex Ltd]", rows());
        SwingUtilities.invokeAndWait(() -> {
            // Row 2 is DSC001; once it is open, row 3 is its Documents set.
            op.tree.expandRow(2);
            op.tree.expandRow(3);
        });
        assertEquals("[backup-server, Acme Corp, DSC001, Documents, Archive, Projects, Mail, DSC002, DSC003, Globex Ltd]",
            rows());
        // the lock state of a client comes from the tree data (DSC002 is locked)
        ProductNode locked = (ProductNode) op.tree.getPathForRow(7).getLastPathComponent();
        assertEquals(2L, locked.state);
    }

    @Test
    void refreshOfTheSelectedNodeAndRebuildReloadFromTheServer() throws Exception {
        // A customer row with no client name is added straight to the server data, so only a
        // reload from the server can show it.
        TreeEntry added = new TreeEntry();
        added.displayName = "Initech";
        added.code = "CUST03";
        added.customerId = 3;
        synchronized (server.data) {
            server.data.treeRows.add(added);
        }
        try {
            SwingUtilities.invokeAndWait(() -> {
                op.tree.setSelectionRow(0);
                // Refresh with row 0, the server node, selected reloads the whole server.
                menuItem("menu.refresh").doClick();
            });
            Screens.waitFor(() -> rows().contains("Initech"));
        } finally {
            synchronized (server.data) {
                server.data.treeRows.remove(added);
            }
        }
        // The rebuild runs after the row was removed, so Initech must disappear again.
        SwingUtilities.invokeAndWait(() -> menuItem("menu.rebuildtree").doClick());
        // The refresh and rebuild run on command threads; commandsDone waits for them before the
        // rows are read.
        commandsDone();
        assertEquals("[backup-server, Acme Corp, Globex Ltd]", rows());
    }

    /** A client name that two customers both hold stands under each of them after a refresh of the server. */
    @Test
    void aClientNameThatTwoCustomersHoldStandsUnderBoth() throws Exception {
        TreeEntry twin = new TreeEntry();
        twin.displayName = "Globex Ltd";
        twin.code = "CUST02";
        twin.customerId = 2;
        // The same client name as Acme's DSC001, but under customer 2 with its own entryId.
        twin.name = "DSC001";
        twin.entryId = 99;
        synchronized (server.data) {
            server.data.treeRows.add(twin);
        }
        try {
            SwingUtilities.invokeAndWait(() -> {
                op.tree.setSelectionRow(0);
                menuItem("menu.refresh").doClick();
            });
            // the refresh answers later: Globex Ltd then holds three clients
            TreeNode serverNode = (TreeNode) op.treeModel.getChild(op.treeModel.getRoot(), 0);
            // Polls the server node's second child, Globex Ltd, since the reload replaces nodes
            // asynchronously.
            Screens.waitFor(() -> serverNode.getChildAt(1).getChildCount() == 3);
            SwingUtilities.invokeAndWait(() -> {
                // Globex is opened first while it is still row 2; opening Acme at row 1 first
                // would move Globex further down.
                op.tree.expandRow(2);
                op.tree.expandRow(1);
            });
            assertEquals("[backup-server, Acme Corp, DSC001, DSC002, DSC003, Globex Ltd, DSC101, DSC102, DSC001]", rows());
        } finally {
            synchronized (server.data) {
                server.data.treeRows.remove(twin);
            }
        }
    }

    @Test
    void refreshingACustomerKeepsOneNodePerClient() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            op.tree.expandRow(1);
            op.tree.setSelectionRow(1);
            menuItem("menu.refresh").doClick();
        });
        commandsDone();
        // A fixed pause after commandsDone, for tree work that commandsDone does not wait for.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> op.tree.expandRow(1));
        assertEquals("[backup-server, Acme Corp, DSC001, DSC002, DSC003, Globex Ltd]", rows());
    }

    @Test
    void refreshAllKeepsTheOpenFoldersOpen() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Opens Acme, DSC001, Documents and Archive, so refresh-all has open folders to keep.
            for (int row : new int[] {1, 2, 3, 4})
                op.tree.expandRow(row);
        });
        String open = rows();
        // A change of node identity at row 1 tells when refresh-all has replaced the tree's nodes.
        Object acme = op.tree.getPathForRow(1).getLastPathComponent();
        SwingUtilities.invokeAndWait(() -> menuItem("menu.refreshall").doClick());
        Screens.waitFor(() -> op.tree.getPathForRow(1).getLastPathComponent() != acme);
        // An empty event-thread task runs after everything queued before it, so the reopening is
        // finished when the rows are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(open, rows());
    }

    /** A deleted client's customer reloads first; the client's own reload, coming after it, changes nothing. */
    @Test
    void aReloadOfAClientThatLeftTheTreeLeavesTheTreeAsItIs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row : new int[] {1, 2, 3})
                op.tree.expandRow(row);
        });
        CustomerNode acme = (CustomerNode) op.tree.getPathForRow(1).getLastPathComponent();
        ProductNode gone = (ProductNode) op.tree.getPathForRow(2).getLastPathComponent();
        TreeEntry row;
        synchronized (server.data) {
            // Removing the first server row takes DSC001 out of Acme; finally puts it back at the
            // same index.
            row = server.data.treeRows.remove(0);
        }
        try {
            // The reloads are called directly on the nodes so their order is fixed: the customer
            // first, then the client that has left it.
            acme.reloadAsync(op.tree);
            Screens.waitFor(() -> !rows().contains("DSC001"));
            gone.reloadAsync(op.tree);
            // When nothing changes there is nothing to wait for, so a fixed pause lets the
            // client's reload finish.
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("[backup-server, Acme Corp, DSC002, DSC003, Globex Ltd]", rows());
        } finally {
            synchronized (server.data) {
                server.data.treeRows.add(0, row);
            }
        }
    }

    @Test
    void serverChangingCommandsAreEnabledInEditModeAndHiddenWhenOnlyPermittedAreShown() throws Exception {
        SwingUtilities.invokeAndWait(() -> op.tree.setSelectionRow(1));
        JMenuItem delete = menuItem("menu.command.14");
        assertTrue(delete.isVisible() && !delete.isEnabled());
        // After showall.off the command is hidden; after showall.on and editmode it is visible
        // again.
        for (String key : new String[] {"menu.showall.off", "menu.showall.on", "menu.editmode"}) {
            SwingUtilities.invokeAndWait(() -> menuItem(key).doClick());
            commandsDone();
            assertEquals(!key.equals("menu.showall.off"), delete.isVisible());
        }
        // Edit mode, switched on last, also enables it.
        assertTrue(delete.isEnabled());
    }

    @Test
    void collapseAndExpandActOnTheSelectedRow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Row 2 is Globex Ltd while Acme is collapsed.
            op.tree.setSelectionRow(2);
            menuItem("menu.expand").doClick();
        });
        commandsDone();
        assertTrue(op.tree.isExpanded(2));
        assertEquals("Globex Ltd", op.tree.getPathForRow(2).getLastPathComponent().toString());
        assertEquals("DSC101", op.tree.getPathForRow(3).getLastPathComponent().toString());
        SwingUtilities.invokeAndWait(() -> menuItem("menu.collapse").doClick());
        commandsDone();
        assertFalse(op.tree.isExpanded(2));
    }

    @Test
    void saveAllWritesTheSettingsFile() throws Exception {
        // The static monitorUnit is written with the other settings; 1 is a value the test can
        // find in the file.
        MainWindow.monitorUnit = 1;
        SwingUtilities.invokeAndWait(() -> menuItem("menu.saveall").doClick());
        commandsDone();
        String text = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        assertTrue(text.contains("host0=127.0.0.1 " + port), text);
        assertTrue(text.contains("monitorUnit=1"), text);
    }

    @Test
    void aWrongPortShowsTheConnectionErrorAndTheConsoleStaysUsable() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once leaves a port that nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // invokeLater: the connection dialog is modal and would block invokeAndWait.
        SwingUtilities.invokeLater(() -> menuItem("menu.connect").doClick());
        ConnectionDialog dialog = Screens.waitFor(() -> Screens.showing(ConnectionDialog.class));
        SwingUtilities.invokeLater(() -> {
            dialog.portField.setText(String.valueOf(closed));
            dialog.okButton.doClick();
        });
        JOptionPane error = Screens.waitFor(() -> Screens.optionPane(dialog));
        assertTrue(String.valueOf(error.getMessage()).contains("Cannot connect to 127.0.0.1 port " + closed),
            String.valueOf(error.getMessage()));
        // The error pane's own window is disposed directly; the connection dialog is then
        // cancelled.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).dispose());
        SwingUtilities.invokeAndWait(() -> dialog.cancelButton.doClick());
        Screens.waitFor(() -> !dialog.isDisplayable());

        // The console must still use its first connection: expanding Acme loads its clients.
        SwingUtilities.invokeAndWait(() -> {
            op.tree.setSelectionRow(1);
            menuItem("menu.expand").doClick();
        });
        commandsDone();
        assertEquals("[backup-server, Acme Corp, DSC001, DSC002, DSC003, Globex Ltd]", rows());
        assertTrue(op.client.isConnected());
    }

    /** Waits for the command threads the menu started (OperatorCommandTask), then for the event queue. */
    static void commandsDone() throws Exception {
        // Joins each live thread named command for at most ten seconds, so a stuck command cannot
        // hang the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("command".equals(t.getName()))
                t.join(10000);
        }
        // An empty task returns only after the events those threads queued have run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    String rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < op.tree.getRowCount(); i++) {
            TreePath path = op.tree.getPathForRow(i);
            rows.add(String.valueOf(path.getLastPathComponent()));
        }
        return rows.toString();
    }

    JMenuItem menuItem(String key) {
        // The bundle text goes through stripMnemonicMarker so it can be compared with the item's
        // displayed text.
        String text = TextUtil.stripMnemonicMarker(Messages.get(key));
        for (int m = 0; m < op.getJMenuBar().getMenuCount(); m++) {
            // Only the direct components of each top-level menu are searched; items inside
            // submenus are not found.
            for (Component c : op.getJMenuBar().getMenu(m).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                    return (JMenuItem) c;
            }
        }
        // A missing item fails the test with the text it looked for.
        throw new AssertionError("no menu item " + text);
    }
}
