/*
 * Drives each plain console command of DSOperator the way the menu does, against a StandIn server
 * started on a free port in the same JVM. Each test checks both the text shown to the operator and
 * the server's data afterwards. A command that opens a modal dialog is started with invokeLater so
 * the test thread stays free to answer it, through the helpers at the bottom (select, enter,
 * passwords) and the static Screens helpers. Setup connects a fresh console for every test, and
 * teardown disposes any dialogs still open before the console, then stops the server, so nothing
 * carries over into the next test.
 */
package ds.operator;

import static ds.operator.Screens.all;
import static ds.operator.Screens.answer;
import static ds.operator.Screens.button;
import static ds.operator.Screens.chooser;
import static ds.operator.Screens.find;
import static ds.operator.Screens.inDialog;
import static ds.operator.Screens.message;
import static ds.operator.Screens.row;
import static ds.operator.Screens.standIn;
import static ds.operator.Screens.titled;
import static ds.operator.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.CustomerPickerDialog;
import app.operator.dialogs.FileListDialog;
import ds.api.ClientInfoEntry;
import ds.api.EventRecord;
import ds.api.RestoreLogEntry;
import ds.api.TreeEntry;
import ds.errmsg.Messages;
import ds.help.HelpManager;
import ds.operator.dialogs.drill.DrillDialog;
import ds.operator.dialogs.filter.SelectSetDialog;
import ds.operator.trees.CustomerNode;
import ds.util.dialog.DialogHost;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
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

    /**
     * Started fresh for each test; tests read and change its data directly to set up or check what
     * the server holds.
     */
    StandIn server;
    /**
     * The console under test, built, shown and connected on the event thread.
     */
    DSOperator op;

    @BeforeEach
    void start() throws Exception {
        server = standIn();
        // start returns the port it actually bound, so the console connects to whatever port was
        // free.
        int port = server.start(0);
        // Swing components are created and shown on the event thread; invokeAndWait also ensures
        // op is assigned before any test body runs.
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.setVisible(true);
            op.connect("127.0.0.1", port);
        });
    }

    @AfterEach
    void stop() throws Exception {
        // Dialogs a failed test left open are disposed first, or they would survive into the next
        // test.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog)
                SwingUtilities.invokeAndWait(w::dispose);
        }
        SwingUtilities.invokeAndWait(() -> op.dispose());
        server.stop();
    }

    @Test
    void createCustomerAddsTheNamedCustomerToTheServerAndTheTree() throws Exception {
        // invokeLater, not invokeAndWait: the command opens a modal input dialog, and waiting on
        // it would block the test thread that has to fill it in.
        SwingUtilities.invokeLater(() -> op.createCustomer());
        enter("Initech");
        // The server answers asynchronously, so the test polls the visible rows until the new
        // customer appears.
        waitFor(() -> rows().contains("Initech"));
        // customerRows counts only customer rows with that exact name, so a count of one shows the
        // create added no duplicate.
        assertTrue(customerRows("Initech") == 1);
        assertEquals("[Initech]", foundCustomers("Initech"));
    }

    @Test
    void createCustomerWithATakenNameShowsTheServersRefusal() throws Exception {
        SwingUtilities.invokeLater(() -> op.createCustomer());
        enter("acme corp");
        // message() waits for the message dialog and returns its text.
        assertTrue(message().contains("already exists"));
        // No row named exactly "acme corp" exists afterwards, so the refusal left the server's
        // customers unchanged.
        assertEquals(0, customerRows("acme corp"));
    }

    @Test
    void renameItemRenamesTheSelectedClientAndCustomer() throws Exception {
        // Renaming acts on whatever the tree has selected: a client here, a customer further down.
        select("Acme Corp", "DSC003");
        SwingUtilities.invokeLater(() -> op.renameItem());
        enter("DSC003-new");
        // Both the server's row and the tree must show the new client name before the test moves
        // on.
        waitFor(() -> row(server, "DSC003-new") != null && shows("Acme Corp", "DSC003-new"));
        select("Globex Ltd");
        SwingUtilities.invokeLater(() -> op.renameItem());
        enter("Globex Inc");
        waitFor(() -> rows().contains("Globex Inc"));
        // The customer's new name is stored on its client rows, as DSC101's displayName shows.
        assertEquals("Globex Inc", row(server, "DSC101").displayName);
        assertEquals("[Globex Inc]", foundCustomers("Globex"));
        // The drill dialog's set picker looks up "Globex Ltd" under its new name with its code,
        // "Globex Inc (CUST02)".
        SwingUtilities.invokeLater(() -> new DrillDialog(op, op.client).chooseSet(true));
        Screens.path(find(Screens.shown(SelectSetDialog.class), JTree.class).getModel(), "Globex Inc (CUST02)");
    }

    @Test
    void verifyBackupRecordsTheVerificationInTheActivityLog() throws Exception {
        select("Acme Corp", "DSC001");
        SwingUtilities.invokeLater(() -> op.verifyBackup());
        // The report counts the backup sets of the selected client; DSC001 has one, Documents.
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
        // The log size before the command lets the test show that a refused backup writes nothing.
        int before = server.data.restoreLog.size();
        select("Acme Corp", "DSC002");
        SwingUtilities.invokeLater(() -> op.startBackup());
        assertEquals("Client DSC002 is locked.", message());
        assertEquals(before, server.data.restoreLog.size());
    }

    @Test
    void maintWizardRunsTheChosenCommand() throws Exception {
        // Counted first, so the test can show that answering No adds no server event.
        int events = server.data.serverEvents.size();
        SwingUtilities.invokeLater(() -> op.maintWizard());
        // The wizard runs inside a DialogHost shown in a dialog; inDialog finds it once that
        // dialog is up.
        DialogHost host = waitFor(() -> inDialog(DialogHost.class));
        // verifying the archive of the selected client needs a client selected
        assertFalse(button(host, Messages.get("maint.verify")).isEnabled());
        // Both clicks run in one event-thread task, so the reindex choice is already set when
        // Finish is pressed.
        SwingUtilities.invokeAndWait(() -> {
            button(host, Messages.get("maint.reindex")).doClick();
            button(host, Messages.get("button.finish")).doClick();
        });
        // the rebuild asks first; No leaves the server's database as it is
        assertEquals(Messages.get("database.reindex.confirm"), answer("button.no"));
        // Waits for the confirmation and the wizard both to close before counting events.
        waitFor(() -> inDialog(JOptionPane.class) == null && !host.isShowing());
        assertEquals(events, server.data.serverEvents.size());
    }

    @Test
    void checkUpdatesComparesTheServersVersions() throws Exception {
        SwingUtilities.invokeLater(() -> op.checkUpdates());
        // The current-version text names the host the console is connected to.
        assertEquals(Messages.format("update.check.current", "127.0.0.1"), message());
        assertEquals("WINDOWS", op.client.getProperties().get("PlatformString"));
    }

    @Test
    void checkUpdatesReportsAConsoleOlderThanTheServerRequires() throws Exception {
        // An entry named Min. DS-Operator with value 2.0 raises the required console version above
        // this console's version 1, so the check must report the console as too old.
        ClientInfoEntry min = new ClientInfoEntry();
        min.name = "Min. DS-Operator";
        min.value = "2.0";
        // The list is changed while holding server.data's monitor, as the helpers below do.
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
        // The message reports the server as not licensed and gives an expiry other than never.
        assertTrue(text.startsWith("Stand-in server licence: not licensed, expires: "), text);
        assertFalse(text.endsWith("never"), text);
    }

    @Test
    void rebuildIndexAsksThenRebuildsAndShowsTheCount() throws Exception {
        SwingUtilities.invokeLater(() -> op.rebuildIndex());
        // answer presses Yes on the confirmation the rebuild asks first.
        answer("button.yes");
        // 5 tree rows, 10 items, 2 backup sets
        assertEquals(Messages.format("database.reindex.done", "17"), message());
        // The rebuild also appends a server event carrying the same count.
        EventRecord e = server.data.serverEvents.get(server.data.serverEvents.size() - 1);
        assertEquals(4, e.category);
        assertEquals("Database index rebuilt: 17 entries", e.description);
    }

    @Test
    void lockAccountsLocksTheSelectedCustomer() throws Exception {
        // The node object is kept so its lock state can be checked after the command without a new
        // lookup.
        CustomerNode acme = (CustomerNode) select("Acme Corp").getLastPathComponent();
        // invokeAndWait suffices as the command opens no dialog; the node is expected locked as
        // soon as it returns.
        SwingUtilities.invokeAndWait(() -> op.lockAccounts());
        assertTrue(acme.isLocked());
        assertEquals(0x800003, row(server, "DSC001").flags);
    }

    @Test
    void unlockAccountsUnlocksTheSelectedCustomer() throws Exception {
        // Setting 0x800000 on every tree row and rebuilding the tree makes Globex read as locked,
        // as the next assertion checks.
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows)
                r.flags |= 0x800000;
        }
        SwingUtilities.invokeAndWait(() -> op.rebuildTree());
        CustomerNode globex = (CustomerNode) select("Globex Ltd").getLastPathComponent();
        assertTrue(globex.isLocked());
        SwingUtilities.invokeAndWait(() -> op.unlockAccounts());
        assertFalse(globex.isLocked());
        // Unlocking Globex clears the bit only on its own row; Acme's DSC001 keeps 0x800003.
        assertEquals(1, row(server, "DSC101").flags);
        assertEquals(0x800003, row(server, "DSC001").flags);
    }

    @Test
    void editBackupStoresTheNewTitleOfTheSelectedItem() throws Exception {
        // Plan.doc is the first tree item of DSC001, under Documents and then Projects.
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        SwingUtilities.invokeLater(() -> op.editBackup());
        enter("Plan-2024.doc");
        // Waits first for the server's stored title, then for the tree to show it at the same
        // path.
        waitFor(() -> "Plan-2024.doc".equals(server.data.treeItems.get("DSC001").get(0).displayName));
        waitFor(() -> shows("Acme Corp", "DSC001", "Documents", "Projects", "Plan-2024.doc"));
    }

    @Test
    void anEmptyCustomerNameOrItemTitleIsRefused() throws Exception {
        select("Acme Corp");
        SwingUtilities.invokeLater(() -> op.renameItem());
        // A single space counts as an empty name, like the empty title below.
        enter(" ");
        assertEquals("A customer needs a name.", message());
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        SwingUtilities.invokeLater(() -> op.editBackup());
        enter("");
        assertEquals("An item needs a title.", message());
        // Neither refusal changed the server: the customer and the item keep their old names.
        assertEquals("Acme Corp", row(server, "DSC001").displayName);
        assertEquals("Plan.doc", server.data.treeItems.get("DSC001").get(0).displayName);
    }

    @Test
    void resetAdminPasswordStoresTheNewPassword() throws Exception {
        SwingUtilities.invokeLater(() -> op.resetAdminPassword());
        // passwords fills both fields of the dialog; a matching pair is stored under the user
        // name.
        passwords("s3cret", "s3cret");
        assertEquals(Messages.format("password.changed", "admin"), message());
        assertEquals("s3cret", server.data.passwords.get("admin"));
    }

    @Test
    void aMismatchedPasswordPairIsRefused() throws Exception {
        SwingUtilities.invokeLater(() -> op.resetAdminPassword());
        passwords("s3cret", "s3cre7");
        assertEquals(Messages.get("password.mismatch"), message());
        // After the mismatch the admin password is still its starting value, admin.
        assertEquals("admin", server.data.passwords.get("admin"));
    }

    @Test
    void exportDatabaseSavesTheServersDatabaseToTheChosenFile() throws Exception {
        // createTempFile reserves a unique name; deleting the file leaves the chooser a path that
        // does not yet exist, and deleteOnExit removes the export afterwards.
        File file = File.createTempFile("database", ".json");
        file.delete();
        file.deleteOnExit();
        SwingUtilities.invokeLater(() -> op.exportDatabase());
        JFileChooser chooser = chooser();
        // The chooser is modal, so once chooser() has found it, it is answered with invokeLater
        // from the test thread.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(message().startsWith("The database was saved to " + file.getAbsolutePath()));
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The export is JSON written with a space on each side of the colon and includes customer
        // names.
        assertTrue(text.contains("\"displayName\" : \"Globex Ltd\""), text);
    }

    @Test
    void searchArchiveListsTheMatchingFilesOfTheSelectedClient() throws Exception {
        select("Globex Ltd", "DSC101");
        SwingUtilities.invokeLater(() -> op.searchArchive());
        // The pattern matches regardless of case: SALES.* finds sales.mdb and sales.log.
        enter("SALES.*");
        FileListDialog dialog = waitFor(() -> inDialog(FileListDialog.class));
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
        // Switching the settings dialog to its Notification page sets the current help topic.
        SwingUtilities.invokeLater(() -> op.openSettings());
        JTabbedPane pages = waitFor(() -> inDialog(JTabbedPane.class));
        SwingUtilities.invokeAndWait(() -> pages.setSelectedIndex(pages.indexOfTab("Notification")));
        assertEquals("help.notification", HelpManager.getCurrentTopic());
        // Cancel closes the settings dialog; showHelp afterwards must show the console's own help
        // window, not the page's topic.
        SwingUtilities.invokeAndWait(() -> button(SwingUtilities.getWindowAncestor(pages), Messages.get("button.cancel")).doClick());
        waitFor(() -> !pages.isShowing());
        SwingUtilities.invokeAndWait(() -> op.showHelp());
        JDialog help = waitFor(() -> titled(Messages.get("help.window.title")));
        assertEquals(Messages.get("DS-Operator"), find(help.getContentPane(), JLabel.class).getText());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Expands the path of node names below the server's root and selects its last node. */
    TreePath select(String... names) throws Exception {
        // A one-element array carries the path out of the event-thread lambda, which can't assign
        // a local.
        final TreePath[] path = new TreePath[1];
        SwingUtilities.invokeAndWait(() -> {
            path[0] = path(names);
            op.tree.setSelectionPath(path[0]);
        });
        return path[0];
    }

    TreePath path(String... names) {
        // Row 0 is the server node, so the names start with a customer.
        TreePath path = op.tree.getPathForRow(0);
        for (String name : names) {
            // Each node is expanded first so that one loaded on expansion has its children before
            // they are searched.
            op.tree.expandPath(path);
            TreeNode node = (TreeNode) path.getLastPathComponent();
            TreeNode child = null;
            for (int i = 0; i < node.getChildCount(); i++) {
                // Nodes match by their toString; if two children share a name, the last one wins.
                if (name.equals(String.valueOf(node.getChildAt(i))))
                    child = node.getChildAt(i);
            }
            // A missing node fails with an AssertionError naming its parent, which shows() catches
            // to answer false.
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
                // path either returns a path or throws, so the null check only turns success into
                // true.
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
            // Lists only the visible rows; children of collapsed nodes are not included.
            for (int i = 0; i < op.tree.getRowCount(); i++)
                rows.add(String.valueOf(op.tree.getPathForRow(i).getLastPathComponent()));
        });
        return rows.toString();
    }

    /** The customers that Find Customer lists for the name. */
    String foundCustomers(String name) throws Exception {
        List<Object> names = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(() -> {
            // The Find Customer picker is built directly rather than through a menu; after its
            // search, column 1 of each result row is read as the customer name.
            CustomerPickerDialog picker = new CustomerPickerDialog(op, false, op.client);
            picker.nameField.setText(name);
            picker.find();
            for (int r = 0; r < picker.table.getRowCount(); r++)
                names.add(picker.table.getValueAt(r, 1));
            picker.dispose();
        });
        return names.toString();
    }

    int customerRows(String name) {
        int n = 0;
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows)
                n += r.displayName.equals(name) && r.name.isEmpty() ? 1 : 0;
        }
        return n;
    }

    RestoreLogEntry lastLogEntry() {
        synchronized (server.data) {
            return server.data.restoreLog.get(server.data.restoreLog.size() - 1);
        }
    }

    /** Types the text into the input dialog and presses OK. */
    void enter(String text) throws Exception {
        JOptionPane pane = waitFor(() -> inDialog(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            find(pane, JTextField.class).setText(text);
            // The OK button is found by the look and feel's own label for it.
            button(pane, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
    }

    /** Types the two passwords and presses OK. */
    void passwords(String first, String second) throws Exception {
        JOptionPane pane = waitFor(() -> inDialog(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            // The two password fields are taken in order: the new password, then its repetition.
            List<MaxLengthPasswordField> fields = all(pane, MaxLengthPasswordField.class);
            fields.get(0).setText(first);
            fields.get(1).setText(second);
            button(pane, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
    }
}
