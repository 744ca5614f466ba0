/*
 * Drives the full console window as a user would, against a fresh StandIn server for each test.
 * Setup makes, shows and connects a new DSOperator on the event thread, then switches edit mode on
 * from the menu. Each test selects a tree node, clicks a menu item found by its localized text,
 * and answers the dialogs the command opens from the test thread. It then calls commandsDone,
 * which waits for every thread named "command" and for the event queue, before it checks the
 * server's data or the console's state. The server's data is reached by its own threads, so direct
 * edits and reads are synchronized on server.data.
 */
package ds.operator;

import static ds.operator.Screens.answer;
import static ds.operator.Screens.button;
import static ds.operator.Screens.row;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.standIn;
import static ds.operator.Screens.waitFor;
import static ds.operator.Screens.waitUntilGone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.ActivateDialog;
import app.operator.dialogs.BackupConfirmDialog;
import app.operator.dialogs.BackupValidateDialog;
import app.operator.dialogs.BufferPathDialog;
import app.operator.dialogs.CustomerPickerDialog;
import app.operator.dialogs.FileListDialog;
import app.operator.dialogs.ImportLocationDialog;
import app.operator.dialogs.ItemDialog;
import app.operator.dialogs.OptionsDialog;
import app.operator.dialogs.RemoveClientDialog;
import app.operator.dialogs.ResetHardwareDialog;
import app.operator.dialogs.StatisticsDialog;
import app.operator.dialogs.StatsDialog;
import app.operator.dialogs.TimedDialog;
import ds.api.ImportInfo;
import ds.api.MonitorEntry;
import ds.api.TreeEntry;
import ds.errmsg.Messages;
import ds.util.ConfigRegistry;
import ds.util.DateTime;
import ds.util.TextUtil;
import ds.util.locale.NumberFormats;
import ds.util.windows.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The console commands as the menu bar runs them (OperatorCommandTask on its "command" thread), against the stand-in. */
class OperatorCommandTaskTest {

    StandIn server;
    DSOperator op;

    @BeforeAll
    static void settings() throws Exception {
        // The settings file must be registered before the first DSOperator is made; the options
        // test later reads what the console wrote to it.
        Screens.settings();
    }

    @BeforeEach
    void start() throws Exception {
        // A new server per test, so rows deleted or exports added by one test are not seen by the
        // next.
        server = standIn();
        int port = server.start(0);
        // start(0) returned the port outside the lambda, so the event thread connects to a known
        // port.
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.setVisible(true);
            op.connect("127.0.0.1", port);
        });
        // the commands that change the server are enabled in edit mode only
        clickMenu("menu.editmode");
        // Waits for the edit-mode toggle to finish, so no test clicks while that command still
        // runs.
        commandsDone();
    }

    @AfterEach
    void stop() throws Exception {
        // a dialog left open by a failed test: close it and what the command opens next
        for (int i = 0; i < 20 && commandRunning(); i++) {
            // Every round disposes all JDialogs, because a command may open another dialog once
            // one closes; the loop runs at most 20 rounds of 200 ms while a command thread is
            // alive.
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog)
                    SwingUtilities.invokeAndWait(w::dispose);
            }
            Thread.sleep(200);
        }
        // A command still hung after the disposal rounds fails here, not in the next test.
        commandsDone();
        SwingUtilities.invokeAndWait(() -> op.dispose());
        server.stop();
    }

    @Test
    void deleteCustomerIsRefusedWhileItHasClientsAndDeletesAnEmptyOneAfterConfirmation() throws Exception {
        select("Acme Corp");
        clickMenu("menu.command.14");
        // Acme Corp has clients, so the command answers with this refusal instead of deleting it.
        assertEquals(Messages.get("CanNotDeleteCustomer"), answer("button.ok"));
        commandsDone();
        // Client DSC001 is still on the server, which shows the refusal changed nothing.
        assertTrue(row(server, "DSC001") != null);

        TreeEntry empty = new TreeEntry();
        empty.displayName = "Initech";
        empty.code = "CUST03";
        empty.customerId = 3;
        // The server's threads read treeRows, so the new customer row is added under the same
        // lock.
        synchronized (server.data) {
            server.data.treeRows.add(empty);
        }
        // The console only shows the new customer after its tree is rebuilt.
        SwingUtilities.invokeAndWait(() -> op.rebuildTree());
        select("Initech");
        clickMenu("menu.command.14");
        assertEquals(Messages.get("ConfirmDeleteCustomer"), answer("button.yes"));
        commandsDone();
        assertFalse(server.data.treeRows.contains(empty));
        // The tree drops the node after the command returns, so waitFor polls up to 30 seconds;
        // inTree sees only visible rows.
        waitFor(() -> !inTree("Initech"));
    }

    @Test
    void lockIsRefusedWhileTheClientRunsAJobAndLockAndUnlockSetTheClientsState() throws Exception {
        select("Acme Corp", "DSC001");
        clickMenu("menu.command.23");
        // The message key is used with its spelling as it stands.
        assertEquals(Messages.format("UnableLockCient", "DSC001"), answer("button.ok"));
        commandsDone();
        // The bit 0x80, which lock sets and unlock clears in the asserts that follow, is still
        // clear, so the refused lock left DSC001 as it was.
        assertEquals(0L, row(server, "DSC001").statusFlags & 0x80);

        select("Acme Corp", "DSC003");
        clickMenu("menu.command.23");
        commandsDone();
        // DSC003 takes the lock, and the bit is now set on the server row.
        assertEquals(0x80L, row(server, "DSC003").statusFlags & 0x80);

        // the node took the new state: unlock right after lock unlocks
        clickMenu("menu.command.24");
        commandsDone();
        assertEquals(0L, row(server, "DSC003").statusFlags & 0x80);
    }

    @Test
    void activateAndDeactivateShowTheLicenceServersRefusalAndLeaveTheConsoleFree() throws Exception {
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        clickMenu("menu.command.29");
        ActivateDialog activate = shown(ActivateDialog.class);
        SwingUtilities.invokeAndWait(() -> activate.keyField.setText("KEY-0001"));
        // OK leads the command on to a modal message, so click posts the press with invokeLater
        // and the test thread stays free to answer it.
        click(activate, "button.ok");
        assertEquals("This server does not activate items with a key.", answer("button.ok"));
        commandsDone();
        // After the refusal the cursor must be back to the default one, so the console does not
        // stay in its busy state.
        assertEquals(Cursor.DEFAULT_CURSOR, op.getCursor().getType());

        select("Acme Corp", "DSC001");
        clickMenu("menu.command.31");
        // Deactivation asks for confirmation first; only after Yes does the server's refusal
        // follow.
        assertEquals(Messages.get("ConfirmDeactivate"), answer("button.yes"));
        assertEquals("This server does not change client licences.", answer("button.ok"));
        commandsDone();
        // Both the hidden glass pane and the enabled tree are checked, so the console does not
        // stay blocked after the refusal.
        assertFalse(op.getGlassPane().isVisible(), "the console is left busy");
        assertTrue(op.tree.isEnabled());
    }

    @Test
    void removeClientWarnsAboutTheStorageLevelThenRemovesTheClient() throws Exception {
        select("Globex Ltd", "DSC101");
        clickMenu("menu.command.32");
        RemoveClientDialog remove = shown(RemoveClientDialog.class);
        // The check box is ticked before Remove is pressed.
        SwingUtilities.invokeAndWait(() -> remove.confirmCheck.doClick());
        click(remove, "button.remove");
        // This notice's button is looked up by the look and feel's own OK text, not by a message
        // key.
        String notice = answer(UIManager.getString("OptionPane.okButtonText"));
        assertTrue(notice.startsWith("Removing client DSC101 from Archive"), notice);
        commandsDone();
        assertNull(row(server, "DSC101"));
        waitFor(() -> !inTree("DSC101"));
    }

    @Test
    void exportOfAClientWithAnExistingExportReplacesIt() throws Exception {
        // The path is typed in mixed case, but the test expects the export under the lower-case
        // path joined to the client code with '|'.
        String key = "c:\\buffer\\exports|DSC002";
        // The stored value must grow when the export replaces the existing one.
        long before = server.data.exports.get(key);
        select("Acme Corp", "DSC002");
        clickMenu("menu.command.33");
        BufferPathDialog path = shown(BufferPathDialog.class);
        SwingUtilities.invokeAndWait(() -> path.pathField.setText("C:\\Buffer\\Exports"));
        click(path, "button.start");
        TimedDialog existing = shown(TimedDialog.class);
        // DSC002 already has an export under this path, so the timed dialog offers to replace it.
        assertTrue(existing.isReplace());
        click(existing, "button.continue");
        commandsDone();
        assertTrue(server.data.exports.get(key) > before);
        assertTrue(op.tree.isEnabled() && !op.getGlassPane().isVisible(), "the console is left locked");
    }

    @Test
    void aRefusedExportLeavesTheConsoleFreeWhetherCancelledOrRetried() throws Exception {
        select("Acme Corp", "DSC001");
        // The first round cancels after the error, and the second retries with a valid path; both
        // must leave the console unlocked.
        for (String retry : new String[] {null, "C:\\Buffer\\Exports"}) {
            clickMenu("menu.command.33");
            BufferPathDialog path = shown(BufferPathDialog.class);
            SwingUtilities.invokeAndWait(() -> path.pathField.setText("C:\\Nowhere"));
            click(path, "button.start");
            // The refusal names the bad path.
            assertTrue(answer("button.ok").contains("Nowhere"));
            // After the refusal the path dialog shows again for another try.
            waitFor(path::isShowing);
            if (retry != null)
                SwingUtilities.invokeAndWait(() -> path.pathField.setText(retry));
            click(path, retry == null ? "button.cancel" : "button.start");
            commandsDone();
            assertTrue(op.tree.isEnabled() && !op.getGlassPane().isVisible(), "the console is left locked");
        }
        // Only the retry round exports, so the entry for DSC001 exists afterwards.
        assertTrue(server.data.exports.containsKey("c:\\buffer\\exports|DSC001"));
    }

    @Test
    void importAsksWhenSpaceIsShortAndImportsIntoTheConfirmedLocation() throws Exception {
        ImportInfo primary = server.data.importLocations.get(0);
        ImportInfo archive = server.data.importLocations.get(1);
        // The original used values are saved so they can be restored after the no-space case.
        long used1 = primary.used, used2 = archive.used;
        synchronized (server.data) {
            // Setting used to total minus reserved leaves both locations with no free room.
            primary.used = primary.total - primary.reserved;
            archive.used = archive.total - archive.reserved;
        }
        select("Acme Corp", "DSC002");
        clickMenu("menu.command.34");
        BufferPathDialog path = shown(BufferPathDialog.class);
        SwingUtilities.invokeAndWait(() -> path.pathField.setText("C:\\Buffer\\Exports"));
        click(path, "button.start");
        // The console's own number format is used, so the expected text matches the locale's
        // grouping.
        String gb = NumberFormats.getFormat().format(1024L);
        assertEquals(Messages.format("importcustomer.nospace", gb, NumberFormats.getFormat().format(0L), gb),
            answer("button.no"));

        // No: the path is asked again; with room made the import goes on
        waitFor(path::isShowing);
        // The saved values are restored under the lock, which makes room before Start is pressed
        // again on the same dialog.
        synchronized (server.data) {
            primary.used = used1;
            archive.used = used2;
        }
        click(path, "button.start");
        ImportLocationDialog location = shown(ImportLocationDialog.class);
        assertTrue(location.isReplace());
        click(location, "button.ok");
        commandsDone();
        // Only the primary location is checked: its used value must be the restored one plus
        // 204800.
        assertEquals(used1 + 204800L, primary.used);
    }

    @Test
    void initialBackupValidatesAndStartsAfterConfirmation() throws Exception {
        select("Acme Corp", "DSC001");
        clickMenu("menu.command.46");
        BufferPathDialog path = shown(BufferPathDialog.class);
        SwingUtilities.invokeAndWait(() -> path.pathField.setText("C:\\Buffer\\Initial"));
        // This dialog confirms with OK, not Start.
        click(path, "button.ok");
        BackupValidateDialog validate = shown(BackupValidateDialog.class);
        assertEquals(1, validate.setList.getModel().getSize());
        click(validate, "button.continue");
        BackupConfirmDialog confirm = shown(BackupConfirmDialog.class);
        // The expected text formats the set count 1 and "50" into the message key.
        assertEquals(Messages.format("initialbackup.confirm", Integer.valueOf(1), "50"), confirm.messageLabel.getText());
        click(confirm, "button.start");
        commandsDone();
        // The server stores the typed path with a trailing backslash added.
        assertEquals("C:\\Buffer\\Initial\\", server.data.initialBackups.get("DSC001"));
    }

    @Test
    void resetHardwareUnbindsThePickedHardwareAfterConfirmation() throws Exception {
        select("Acme Corp", "DSC001");
        clickMenu("menu.command.50");
        ResetHardwareDialog hardware = shown(ResetHardwareDialog.class);
        assertEquals(2, hardware.hardwareList.getModel().getSize());
        // The first of the two entries is reset, so only the other one remains on the server.
        SwingUtilities.invokeAndWait(() -> hardware.hardwareList.setSelectedIndex(0));
        click(hardware, "button.reset");
        assertEquals(Messages.format("client.resethardware.question", "DSC001"), answer("button.yes"));
        commandsDone();
        assertEquals(Arrays.asList("DISK WD-WCC4E1234567"), server.data.clientHardware.get("DSC001"));
    }

    @Test
    void itemDetailsShowTheSelectedItem() throws Exception {
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        clickMenu("menu.command.52");
        ItemDialog item = shown(ItemDialog.class);
        assertEquals("DSC001", item.clientField.getText());
        assertEquals("Documents", item.categoryField.getText());
        assertEquals("Projects", item.folderField.getText());
        assertEquals(2, item.entries.getSize());
        close(item);
    }

    @Test
    void statisticsOfAClientAndOfACustomer() throws Exception {
        select("Acme Corp", "DSC001");
        clickMenu("menu.command.53");
        StatisticsDialog client = shown(StatisticsDialog.class);
        assertEquals("DSC001", client.productField.getText());
        assertEquals("Backup of Documents", client.statusField.getText());
        // The expected text comes from DateTime for the same millisecond value, so it matches the
        // dialog's format.
        DateTime next = new DateTime();
        next.setTime(1712138400000L);
        assertEquals(next.toString(), client.nextBackupField.getText());
        close(client);

        select("Acme Corp");
        clickMenu("menu.command.54");
        StatisticsDialog customer = shown(StatisticsDialog.class);
        assertEquals(Messages.get("statictics.title.customer"), customer.getTitle());
        // A customer has no product, so that field is hidden.
        assertFalse(customer.productField.isVisible());
        assertEquals("3", customer.clientsField.getText());
        assertEquals("2", customer.setsField.getText());
        close(customer);
    }

    @Test
    void usageSummarySumsTheClientsOfTheSelectedServerOrCustomer() throws Exception {
        // Row 0 is the server's root node, so the summary covers all clients.
        SwingUtilities.invokeAndWait(() -> op.tree.setSelectionRow(0));
        clickMenu("menu.command.55");
        StatsDialog server = shown(StatsDialog.class);
        // Free space summed over three clients: 300 + 1800 + 9000 = 11100, formatted.
        assertEquals(NumberFormats.getFormat().format(300L + 1800L + 9000L), server.freeLabel.getText());
        // Used space summed the same way: 9700 + 8200 + 1000 = 18900.
        assertEquals(NumberFormats.getFormat().format(9700L + 8200L + 1000L), server.usedLabel.getText());
        close(server);

        select("Acme Corp");
        clickMenu("menu.command.55");
        StatsDialog usage = shown(StatsDialog.class);
        // Total for Acme Corp: 52428800 + 204800 = 52633600.
        assertEquals(NumberFormats.getFormat().format(52428800L + 204800L), usage.totalLabel.getText());
        // The customer sums leave out the 9000 free and 1000 used that the server-wide sums
        // include.
        assertEquals(NumberFormats.getFormat().format(300L + 1800L), usage.freeLabel.getText());
        assertEquals(NumberFormats.getFormat().format(9700L + 8200L), usage.usedLabel.getText());
        close(usage);
    }

    @Test
    void itemFilesAndBackupSetOwnerOfTheSelectedItem() throws Exception {
        select("Acme Corp", "DSC001", "Documents", "Projects", "Plan.doc");
        clickMenu("menu.command.56");
        FileListDialog files = shown(FileListDialog.class);
        assertEquals(2, files.fileList.getModel().getSize());
        assertEquals("Plan.doc", files.fileList.getModel().getElementAt(0));
        assertEquals("Budget.xls", files.fileList.getModel().getElementAt(1));
        close(files);
        // The file list command must end before the next menu click starts another one.
        commandsDone();

        clickMenu("menu.command.57");
        // The owner message names the item's folder and its client.
        assertEquals(Messages.format("ShowBackupSetOwner.text", "Projects", "DSC001"), answer("button.ok"));
    }

    @Test
    void findCustomerSelectsItInTheTree() throws Exception {
        clickMenu("menu.command.62");
        CustomerPickerDialog picker = shown(CustomerPickerDialog.class);
        // Typing, Find and Select run in one event-thread task, so the search result exists before
        // Select is pressed.
        SwingUtilities.invokeAndWait(() -> {
            picker.nameField.setText("Acme Corp");
            picker.findButton.doClick();
            picker.selectButton.doClick();
        });
        commandsDone();
        assertEquals("Acme Corp", String.valueOf(op.tree.getLastSelectedPathComponent()));
    }

    @Test
    void deleteClientRemovesItAfterConfirmation() throws Exception {
        select("Acme Corp", "DSC003");
        clickMenu("menu.command.63");
        assertEquals(Messages.format("client.delete.question", "DSC003"), answer("button.yes"));
        commandsDone();
        assertNull(row(server, "DSC003"));
        waitFor(() -> !inTree("DSC003"));
    }

    @Test
    void customerRequestStartsABackupOfEveryIdleClientOfTheCustomer() throws Exception {
        select("Globex Ltd");
        clickMenu("menu.command.75");
        commandsDone();
        int started = 0;
        // The sessions list is read under the server's lock, like every direct data access here.
        synchronized (server.data) {
            for (MonitorEntry e : server.data.sessions)
                started += "Backup requested for Globex Ltd".equals(e.description) ? 1 : 0;
        }
        // Globex Ltd has two idle clients in the data, so two backup requests are expected.
        assertEquals(2, started);
    }

    @Test
    void optionsAreAppliedAndSavedToTheSettingsFile() throws Exception {
        // monitorUnit is static and outlives this test, so it is restored in finally.
        int unit = MainWindow.monitorUnit;
        try {
            clickMenu("menu.command.44");
            OptionsDialog options = shown(OptionsDialog.class);
            SwingUtilities.invokeAndWait(() -> options.monitorUnitCombo.setSelectedIndex(2));
            click(options, "button.ok");
            commandsDone();
            assertEquals(2, MainWindow.monitorUnit);
            // This is the temporary file registered by Screens.settings, to which the console
            // saves its options.
            File file = ConfigRegistry.find(DSOperator.SETTINGS_NAME).file;
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            assertTrue(text.contains("monitorUnit=2"), text);
        } finally {
            MainWindow.monitorUnit = unit;
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Clicks the enabled menu bar item with the text of the key, as the user does. */
    void clickMenu(String key) throws Exception {
        // Menus show the text without the mnemonic marker, so the key's text is stripped to match.
        String text = TextUtil.stripMnemonicMarker(Messages.get(key));
        // A one-element array lets the event-thread lambda hand the item back; a local variable
        // could not be assigned there.
        JMenuItem[] found = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < op.getJMenuBar().getMenuCount(); m++) {
                // Only the direct components of each top menu are searched, and the last item with
                // the text wins.
                for (Component c : op.getJMenuBar().getMenu(m).getMenuComponents()) {
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                        found[0] = (JMenuItem) c;
                }
            }
        });
        assertTrue(found[0] != null && found[0].isEnabled(), "no enabled menu item " + text);
        // The menu action is expected to hand its work to a "command" thread, so invokeAndWait
        // returns once the click is dispatched.
        SwingUtilities.invokeAndWait(found[0]::doClick);
    }

    static boolean commandRunning() {
        // A thread counts as a running command by its name "command" alone.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("command".equals(t.getName()) && t.isAlive())
                return true;
        }
        return false;
    }

    /** Waits for the command threads the menu started, then for the event queue. */
    static void commandsDone() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("command".equals(t.getName())) {
                // Each command thread gets up to 10 seconds; one that is still alive fails the
                // test.
                t.join(10000);
                assertFalse(t.isAlive(), "the command still runs");
            }
        }
        // An empty task waits until the events queued before it have run.
        SwingUtilities.invokeAndWait(() -> { });
        // Tooltips are expected to be enabled again once every command has ended.
        assertTrue(ToolTipManager.sharedInstance().isEnabled(), "tooltips left off");
    }

    /** Expands the path of node names below the server's root and selects its last node. */
    void select(String... names) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The walk starts at row 0, the server's root node.
            TreePath path = op.tree.getPathForRow(0);
            for (String name : names) {
                // The node is expanded before its children are read, so the tree has them to show.
                op.tree.expandPath(path);
                TreeNode node = (TreeNode) path.getLastPathComponent();
                for (int i = 0; i < node.getChildCount(); i++) {
                    // If no child matches, the path stays put and the assert below fails on the
                    // selected name.
                    if (name.equals(String.valueOf(node.getChildAt(i))))
                        path = path.pathByAddingChild(node.getChildAt(i));
                }
            }
            op.tree.setSelectionPath(path);
        });
        assertEquals(names[names.length - 1], String.valueOf(op.tree.getLastSelectedPathComponent()));
    }

    boolean inTree(String name) {
        // Only visible rows are checked, so a node under a collapsed parent counts as absent.
        for (int i = 0; i < op.tree.getRowCount(); i++) {
            if (name.equals(String.valueOf(op.tree.getPathForRow(i).getLastPathComponent())))
                return true;
        }
        return false;
    }

    /** Closes the dialog with its Close button. */
    static void close(Window dialog) throws Exception {
        click(dialog, "button.close");
        // Waits until the dialog has actually closed, so the next step does not find it still
        // showing.
        waitUntilGone(dialog);
    }

    /** Clicks the button later on the event thread: what it opens may be modal there. */
    static void click(Container c, String key) {
        // The button is looked up at once on the calling thread, and only the press is posted to
        // the event thread.
        SwingUtilities.invokeLater(button(c, Messages.get(key))::doClick);
    }
}
