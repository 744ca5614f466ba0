package ds.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.FileListDialog;
import ds.api.ClientInfoEntry;
import ds.api.EventRecord;
import ds.api.RestoreLogEntry;
import ds.api.TreeEntry;
import ds.errmsg.Messages;
import ds.help.HelpManager;
import ds.operator.trees.CustomerNode;
import ds.util.TextUtil2;
import ds.util.dialog.DialogHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;
import widgets.beans.MaxLengthPasswordField;

/** The console's plain commands, called as the menu calls them, against an in-JVM stand-in. */
class BareCommandsTest {

    StandIn server;
    DSOperator op;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        int port = server.start(0);
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.setVisible(true);
            op.connect("127.0.0.1", port);
        });
    }

    @AfterEach
    void stop() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog)
                SwingUtilities.invokeAndWait(w::dispose);
        }
        SwingUtilities.invokeAndWait(() -> op.dispose());
        server.stop();
    }

    @Test
    void createCustomerAddsTheNamedCustomerToTheServerAndTheTree() throws Exception {
        SwingUtilities.invokeLater(() -> op.createCustomer());
        answer("Initech");
        waitFor(() -> rows().contains("Initech"));
        assertTrue(customerRows("Initech") == 1);
    }

    @Test
    void createCustomerWithATakenNameShowsTheServersRefusal() throws Exception {
        SwingUtilities.invokeLater(() -> op.createCustomer());
        answer("acme corp");
        assertTrue(message().contains("already exists"));
        assertEquals(0, customerRows("acme corp"));
    }

    @Test
    void renameItemRenamesTheSelectedClientAndCustomer() throws Exception {
        select("Acme Corp", "DSC003");
        SwingUtilities.invokeLater(() -> op.renameItem());
        answer("DSC003-new");
        waitFor(() -> row("DSC003-new") != null && shows("Acme Corp", "DSC003-new"));
        select("Globex Ltd");
        SwingUtilities.invokeLater(() -> op.renameItem());
        answer("Globex Inc");
        waitFor(() -> rows().contains("Globex Inc"));
        assertEquals("Globex Inc", row("DSC101").displayName);
    }

    @Test
    void verifyBackupRecordsTheVerificationInTheActivityLog() throws Exception {
        select("Acme Corp", "DSC001");
        SwingUtilities.invokeLater(() -> op.verifyBackup());
        assertTrue(message().contains("1 backup sets of DSC001"));
        RestoreLogEntry e = lastLogEntry();
        assertEquals("DSC001", e.clientNo);
        assertEquals(9, e.restoreType);
        assertEquals("Verification of set Documents started by the operator", e.description);
    }

    @Test
    void startBackupRecordsTheBackupInTheActivityLog() throws Exception {
        select("Acme Corp", "DSC001");
        SwingUtilities.invokeLater(() -> op.startBackup());
        assertTrue(message().contains("1 backup sets of DSC001"));
        assertEquals("Backup of set Documents started by the operator", lastLogEntry().description);
    }

    @Test
    void startBackupOfALockedClientIsRefused() throws Exception {
        int before = server.data.restoreLog.size();
        select("Acme Corp", "DSC002");
        SwingUtilities.invokeLater(() -> op.startBackup());
        assertEquals("Client DSC002 is locked.", message());
        assertEquals(before, server.data.restoreLog.size());
    }

    @Test
    void maintWizardRunsTheChosenCommand() throws Exception {
        int events = server.data.serverEvents.size();
        SwingUtilities.invokeLater(() -> op.maintWizard());
        DialogHost host = waitFor(() -> find(DialogHost.class));
        // verifying the archive of the selected client needs a client selected
        assertFalse(button(host, Messages.get("maint.verify")).isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            button(host, Messages.get("maint.reindex")).doClick();
            button(host, Messages.get("button.finish")).doClick();
        });
        // the rebuild asks first; No leaves the server's database as it is
        assertEquals(Messages.get("database.reindex.confirm"), pressOnPane(Messages.get("button.no")));
        waitFor(() -> find(JOptionPane.class) == null && !host.isShowing());
        assertEquals(events, server.data.serverEvents.size());
    }

    @Test
    void checkUpdatesComparesTheServersVersions() throws Exception {
        SwingUtilities.invokeLater(() -> op.checkUpdates());
        assertEquals(Messages.format("update.check.current", "127.0.0.1"), message());
        assertEquals("WINDOWS", op.client.getProperties().get("PlatformString"));
    }

    @Test
    void checkUpdatesReportsAConsoleOlderThanTheServerRequires() throws Exception {
        ClientInfoEntry min = new ClientInfoEntry();
        min.name = "Min. DS-Operator";
        min.value = "2.0";
        synchronized (server.data) {
            server.data.serverVersions.add(min);
        }
        SwingUtilities.invokeLater(() -> op.checkUpdates());
        assertTrue(message().contains("needs DS-Operator version 2.0 or later. This DS-Operator is version 1"));
    }

    @Test
    void showLicenseInfoShowsStatusAndExpiry() throws Exception {
        SwingUtilities.invokeLater(() -> op.showLicenseInfo());
        String text = message();
        assertTrue(text.startsWith("Stand-in server licence: not licensed, expires: "), text);
        assertFalse(text.endsWith("never"), text);
    }

    @Test
    void rebuildIndexAsksThenRebuildsAndShowsTheCount() throws Exception {
        SwingUtilities.invokeLater(() -> op.rebuildIndex());
        pressOnPane(Messages.get("button.yes"));
        // 5 tree rows, 10 items, 2 backup sets
        assertEquals(Messages.format("database.reindex.done", "17"), message());
        EventRecord e = server.data.serverEvents.get(server.data.serverEvents.size() - 1);
        assertEquals(4, e.category);
        assertEquals("Database index rebuilt: 17 entries", e.description);
    }

    @Test
    void lockAccountsLocksTheSelectedCustomer() throws Exception {
        CustomerNode acme = (CustomerNode) select("Acme Corp").getLastPathComponent();
        SwingUtilities.invokeAndWait(() -> op.lockAccounts());
        assertTrue(acme.isLocked());
        assertEquals(0x800003, row("DSC001").flags);
    }

    @Test
    void unlockAccountsUnlocksTheSelectedCustomer() throws Exception {
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows)
                r.flags |= 0x800000;
        }
        SwingUtilities.invokeAndWait(() -> op.rebuildTree());
        CustomerNode globex = (CustomerNode) select("Globex Ltd").getLastPathComponent();
        assertTrue(globex.isLocked());
        SwingUtilities.invokeAndWait(() -> op.unlockAccounts());
        assertFalse(globex.isLocked());
        assertEquals(1, row("DSC101").flags);
        assertEquals(0x800003, row("DSC001").flags);
    }

    @Test
    void editBackupStoresTheNewTitleOfTheSelectedItem() throws Exception {
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        SwingUtilities.invokeLater(() -> op.editBackup());
        answer("Plan-2024.doc");
        waitFor(() -> "Plan-2024.doc".equals(server.data.treeItems.get("DSC001").get(0).displayName));
        waitFor(() -> shows("Acme Corp", "DSC001", "Documents", "Projects", "Plan-2024.doc"));
    }

    @Test
    void anEmptyCustomerNameOrItemTitleIsRefused() throws Exception {
        select("Acme Corp");
        SwingUtilities.invokeLater(() -> op.renameItem());
        answer(" ");
        assertEquals("A customer needs a name.", message());
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        SwingUtilities.invokeLater(() -> op.editBackup());
        answer("");
        assertEquals("An item needs a title.", message());
        assertEquals("Acme Corp", row("DSC001").displayName);
        assertEquals("Plan.doc", server.data.treeItems.get("DSC001").get(0).displayName);
    }

    @Test
    void resetAdminPasswordStoresTheNewPassword() throws Exception {
        SwingUtilities.invokeLater(() -> op.resetAdminPassword());
        passwords("s3cret", "s3cret");
        assertEquals(Messages.format("password.changed", "admin"), message());
        assertEquals("s3cret", server.data.passwords.get("admin"));
    }

    @Test
    void aMismatchedPasswordPairIsRefused() throws Exception {
        SwingUtilities.invokeLater(() -> op.resetAdminPassword());
        passwords("s3cret", "s3cre7");
        assertEquals(Messages.get("password.mismatch"), message());
        assertEquals("admin", server.data.passwords.get("admin"));
    }

    @Test
    void exportDatabaseSavesTheServersDatabaseToTheChosenFile() throws Exception {
        File file = File.createTempFile("database", ".json");
        file.delete();
        file.deleteOnExit();
        SwingUtilities.invokeLater(() -> op.exportDatabase());
        JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(message().startsWith("The database was saved to " + file.getAbsolutePath()));
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text.contains("\"displayName\" : \"Globex Ltd\""), text);
    }

    @Test
    void searchArchiveListsTheMatchingFilesOfTheSelectedClient() throws Exception {
        select("Globex Ltd", "DSC101");
        SwingUtilities.invokeLater(() -> op.searchArchive());
        answer("SALES.*");
        FileListDialog dialog = waitFor(() -> find(FileListDialog.class));
        assertEquals(2, dialog.fileList.getModel().getSize());
        assertEquals("sales.mdb", dialog.fileList.getModel().getElementAt(0));
        assertEquals("sales.log", dialog.fileList.getModel().getElementAt(1));
    }

    @Test
    void resetAgentPasswordStoresThePasswordOfTheSelectedClient() throws Exception {
        select("Acme Corp", "DSC001");
        SwingUtilities.invokeLater(() -> op.resetAgentPassword());
        passwords("agent-pw", "agent-pw");
        assertEquals(Messages.format("password.changed", "DSC001"), message());
        assertEquals("agent-pw", server.data.passwords.get("DSC001"));
    }

    @Test
    void showHelpShowsTheConsolesTopicAfterADialogPageClosed() throws Exception {
        SwingUtilities.invokeLater(() -> op.openSettings());
        JTabbedPane pages = waitFor(() -> find(JTabbedPane.class));
        SwingUtilities.invokeAndWait(() -> pages.setSelectedIndex(pages.indexOfTab("Notification")));
        assertEquals("help.notification", HelpManager.getCurrentTopic());
        SwingUtilities.invokeAndWait(() -> button(SwingUtilities.getWindowAncestor(pages), Messages.get("button.cancel")).doClick());
        waitFor(() -> !pages.isShowing());
        SwingUtilities.invokeAndWait(() -> op.showHelp());
        JDialog help = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && Messages.get("help.window.title").equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            }
            return null;
        });
        assertEquals(Messages.get("DS-Operator"), search(JLabel.class, help.getContentPane()).getText());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Expands the path of node names below the server's root and selects its last node. */
    TreePath select(String... names) throws Exception {
        final TreePath[] path = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            path[0] = path(names);
            op.tree.setSelectionPath(path[0]);
        });
        return path[0];
    }

    TreePath path(String... names) {
        TreePath path = op.tree.getPathForRow(0);
        for (String name : names) {
            op.tree.expandPath(path);
            TreeNode node = (TreeNode) path.getLastPathComponent();
            TreeNode child = null;
            for (int i = 0; i < node.getChildCount(); i++) {
                if (name.equals(String.valueOf(node.getChildAt(i))))
                    child = node.getChildAt(i);
            }
            if (child == null)
                throw new AssertionError("no node " + name + " below " + node);
            path = path.pathByAddingChild(child);
        }
        return path;
    }

    /** The tree holds the path of node names. */
    boolean shows(String... names) throws Exception {
        final boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                shown[0] = path(names) != null;
            } catch (AssertionError e) {
                shown[0] = false;
            }
        });
        return shown[0];
    }

    String rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < op.tree.getRowCount(); i++)
                rows.add(String.valueOf(op.tree.getPathForRow(i).getLastPathComponent()));
        });
        return rows.toString();
    }

    int customerRows(String name) {
        int n = 0;
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows)
                n += r.displayName.equals(name) && r.name.isEmpty() ? 1 : 0;
        }
        return n;
    }

    TreeEntry row(String client) {
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows) {
                if (r.name.equals(client))
                    return r;
            }
        }
        return null;
    }

    RestoreLogEntry lastLogEntry() {
        synchronized (server.data) {
            return server.data.restoreLog.get(server.data.restoreLog.size() - 1);
        }
    }

    /** Types the text into the input dialog and presses OK. */
    void answer(String text) throws Exception {
        JOptionPane pane = waitFor(() -> find(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            search(JTextField.class, pane).setText(text);
            button(pane, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
    }

    /** Types the two passwords and presses OK. */
    void passwords(String first, String second) throws Exception {
        JOptionPane pane = waitFor(() -> find(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            List<MaxLengthPasswordField> fields = new ArrayList<MaxLengthPasswordField>();
            collect(pane, fields);
            fields.get(0).setText(first);
            fields.get(1).setText(second);
            button(pane, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
    }

    /** The text of the next message dialog, which is then closed. */
    String message() throws Exception {
        JOptionPane pane = waitFor(() -> find(JOptionPane.class));
        String text = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        waitFor(() -> !pane.isShowing());
        return text;
    }

    /** Presses the button of the next question dialog; returns its question. */
    String pressOnPane(String buttonText) throws Exception {
        JOptionPane pane = waitFor(() -> find(JOptionPane.class));
        String text = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> button(pane, TextUtil2.stripMnemonicMarker(buttonText)).doClick());
        waitFor(() -> !pane.isShowing());
        return text;
    }

    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && TextUtil2.stripMnemonicMarker(text).equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void collect(Container c, List<MaxLengthPasswordField> into) {
        for (Component child : c.getComponents()) {
            if (child instanceof MaxLengthPasswordField)
                into.add((MaxLengthPasswordField) child);
            else if (child instanceof Container)
                collect((Container) child, into);
        }
    }

    /** A component of the type in a showing dialog. */
    static <T> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                T found = type.isInstance(w) ? type.cast(w) : search(type, (Container) w);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T> T search(Class<T> type, Container c) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T found = search(type, (Container) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
