/*
 * Drives operator console views against a StandIn server started once for the whole class. start
 * brings the server up, connects one ApiClient to it and builds the DSOperator on the Swing event
 * thread; stop closes them in the reverse order. All tests share that client, console and the
 * server's data, so a change one test makes to standIn.data, such as a verified object, is still
 * there for the tests that run after it. Each test opens a view, works its fields and buttons, and
 * then checks both what the view shows and what reached the server's data.
 */
package ds.operator.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.BlockEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class StorageRestoreTest {

    /**
     * Shared by every test: set once in start and released in stop.
     */
    static StandIn standIn;
    static ApiClient client;
    static DSOperator op;

    @BeforeAll
    static void start() throws Exception {
        standIn = Screens.standIn();
        // start(0) returns the port the server listens on, and both the client and the console are
        // given that port rather than a fixed one.
        int port = standIn.start(0);
        client = new ApiClient("127.0.0.1", port);
        client.connect();
        Screens.settings();
        // The console is a Swing component, so it is built and wired to the client on the event
        // thread. invokeAndWait blocks until op is set, so no test sees it as null.
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.setClient(client, "127.0.0.1", port);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // This is the reverse of start: the console is closed on the event thread first, then the
        // connection, then the server.
        SwingUtilities.invokeAndWait(() -> op.dispose());
        client.close();
        standIn.stop();
    }

    /**
     * Restore: the storage view lists the set's objects, Restore starts it, the monitor ends done with the file;
     * its close box reports a cancel on the console's status line.
     */
    @Test
    void restoreReachesDoneWithTheStoredFile() throws Exception {
        StorageInfoDialog storage = new StorageInfoDialog(DSOperator.instance, true, client, "1\\2\\3\\4\\5\\6.*", 0, 0);
        assertEquals(3, storage.entries.getRowCount());
        // select returns a view row. Because the table is sorted, that index goes back through
        // sorter.toModel before the entry is read.
        int row = select(storage, 42);
        assertTrue(storage.restoreButton.isEnabled());
        BlockEntry entry = storage.entries.entryAt(storage.sorter.toModel(row));

        File target = File.createTempFile("restore", ".txt");
        target.deleteOnExit();
        RestoreDialog dialog = new RestoreDialog(storage, true, client, 1, 2, 3, 4, 5, 6, entry.objectID, entry.path,
            (entry.flags & 0x20L) != 0);
        // createTempFile has already made an empty file at this path, so the content check below
        // also shows that the restore replaces an existing file's contents.
        dialog.targetField.setText(target.getPath());
        // startRestore runs on the event thread and must have set dialog.monitor by the time it
        // returns, which the next assertion checks.
        SwingUtilities.invokeAndWait(dialog::startRestore);
        RestoreMonitorFrame monitor = dialog.monitor;
        assertNotNull(monitor);

        JTextField status = Screens.find(monitor.getContentPane(), JTextField.class);
        // This polls every 100 ms for up to 15 s. The loop stops on either the literal "Complete"
        // (in any case) or the localized complete text, but the assertion after it accepts only
        // the localized text. Under another language, a status of plain "Complete" ends the wait
        // early and still fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!"Complete".equalsIgnoreCase(status.getText()) && !status.getText().equals(
            ds.errmsg.Messages.get("file.restore.status.complete")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(ds.errmsg.Messages.get("file.restore.status.complete"), status.getText());
        // The file's bytes, decoded as UTF-8, must equal what the server holds for object 42. Once
        // the run is done, the server's restores list must be empty.
        assertEquals(standIn.data.objectContents.get("42"), new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertTrue(standIn.data.restores.isEmpty());

        // closing the monitor by its close box tells the console the operation was cancelled
        SwingUtilities.invokeAndWait(monitor::doDefaultCloseAction);
        String cancelled = Messages.get("operation.cancelled");
        // The search covers every JLabel under DSOperator.instance, so the test does not depend on
        // which label serves as the status line.
        assertTrue(Screens.all(DSOperator.instance, JLabel.class).stream().anyMatch(l -> cancelled.equals(l.getText())));
        storage.dispose();
    }

    /** Verify archive with client DSC001 selected: its storage view lists its objects, Verify checks object 42. */
    @Test
    void verifyArchiveShowsTheClientsStorageAndVerifiesAnObject() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Expanding row 1 makes its first child row 2, and the next assertion requires that
            // row to be client DSC001.
            op.tree.expandRow(1);
            op.tree.setSelectionRow(2);
        });
        assertEquals("DSC001", String.valueOf(op.tree.getLastSelectedPathComponent()));
        // invokeLater does not hold the test thread while verifyArchive runs. The test then polls
        // until the StorageInfoDialog it shows is on screen.
        SwingUtilities.invokeLater(op::verifyArchive);
        StorageInfoDialog storage = Screens.waitFor(() -> Screens.showing(StorageInfoDialog.class));
        try {
            assertEquals(3, storage.table.getRowCount());
            SwingUtilities.invokeAndWait(() -> select(storage, 42));
            assertTrue(storage.verifyLinkButton.isEnabled());
            // The button is also clicked through invokeLater. The test then waits for the option
            // pane owned by the storage view and compares its message with the localized success
            // text.
            SwingUtilities.invokeLater(storage.verifyLinkButton::doClick);
            JOptionPane answer = Screens.waitFor(() -> Screens.optionPane(storage));
            assertEquals(Messages.get("linksuccessfullyverified"), answer.getMessage());
            Screens.answer(answer);
            // Afterwards only object 42 may carry a verified value, and every other object of the
            // set must still have none. The server's map is keyed with forward slashes.
            for (BlockEntry e : standIn.data.storageObjects.get("1/2/3/4/5/6.*")) {
                assertEquals(e.objectID == 42, e.verified != null, "verified " + e.objectID);
            }
        } finally {
            // The dialog is disposed even when an assertion fails, so it does not stay open into
            // the next test.
            SwingUtilities.invokeAndWait(storage::dispose);
        }
    }

    /** Storage warnings: DSC001 passed its stop level, DSC002 its warning level, DSC101 is below both. */
    @Test
    void storageWarningsListTheClientsOverTheirLevels() throws Exception {
        SwingUtilities.invokeAndWait(op::showStorageWarnings);
        StorageWarningFrame frame = null;
        // The last visible StorageWarningFrame on the desktop is kept. It stays null if
        // showStorageWarnings opened none, and assertNotNull then reports that.
        for (JInternalFrame f : op.desktop.getAllFrames()) {
            if (f instanceof StorageWarningFrame && f.isVisible()) {
                frame = (StorageWarningFrame) f;
            }
        }
        assertNotNull(frame);
        // Column 1 holds the client name and column 3 its fill as text, such as "97 %". DSC101,
        // which is below both levels, must appear in neither model.
        assertEquals(1, frame.stopLevelModel.getRowCount());
        assertEquals("DSC001", frame.stopLevelModel.getValueAt(0, 1));
        assertEquals("97 %", frame.stopLevelModel.getValueAt(0, 3));
        assertEquals(1, frame.quotaModel.getRowCount());
        assertEquals("DSC002", frame.quotaModel.getValueAt(0, 1));
        SwingUtilities.invokeAndWait(frame::doDefaultCloseAction);
    }

    /** Selects the row of the object in the storage view. */
    static int select(StorageInfoDialog storage, long objectId) {
        // Walks the view rows, mapping each one through the sorter to its model row. It selects
        // the first row whose entry has the object id and returns that view index. If no row
        // matches, the test fails with an AssertionError.
        for (int i = 0; i < storage.table.getRowCount(); i++) {
            if (storage.entries.entryAt(storage.sorter.toModel(i)).objectID == objectId) {
                storage.table.getSelectionModel().setSelectionInterval(i, i);
                return i;
            }
        }
        throw new AssertionError("no object " + objectId);
    }
}
