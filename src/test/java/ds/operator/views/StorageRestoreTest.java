package ds.operator.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.BlockEntry;
import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class StorageRestoreTest {

    static StandIn standIn;
    static ApiClient client;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        client = new ApiClient("127.0.0.1", standIn.start(0));
        client.connect();
        if (ds.util.ConfigRegistry.find(DSOperator.SETTINGS_NAME) == null) {
            File settings = File.createTempFile("operator", ".ini");
            settings.deleteOnExit();
            ds.util.ConfigRegistry.register(settings.getPath(), DSOperator.SETTINGS_NAME);
        }
        if (DSOperator.instance == null) {
            DSOperator.instance = new DSOperator();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        standIn.stop();
    }

    /** Restore: the storage view lists the set's objects, Restore starts it, the monitor ends done with the file. */
    @Test
    void restoreReachesDoneWithTheStoredFile() throws Exception {
        StorageInfoDialog storage = new StorageInfoDialog(DSOperator.instance, true, client, "1\\2\\3\\4\\5\\6.*", 0, 0);
        assertEquals(3, storage.entries.getRowCount());
        int row = -1;
        for (int i = 0; i < storage.table.getRowCount(); i++) {
            if (storage.entries.entryAt(storage.sorter.toModel(i)).objectID == 42) {
                row = i;
            }
        }
        storage.table.getSelectionModel().setSelectionInterval(row, row);
        assertTrue(storage.restoreButton.isEnabled());
        BlockEntry entry = storage.entries.entryAt(storage.sorter.toModel(row));

        File target = File.createTempFile("restore", ".txt");
        target.deleteOnExit();
        RestoreDialog dialog = new RestoreDialog(storage, true, client, 1, 2, 3, 4, 5, 6, entry.objectID, entry.path,
            (entry.flags & 0x20L) != 0);
        dialog.targetField.setText(target.getPath());
        SwingUtilities.invokeAndWait(dialog::startRestore);
        RestoreMonitorFrame monitor = dialog.monitor;
        assertNotNull(monitor);

        JTextField status = find(monitor.getContentPane(), JTextField.class);
        long end = System.currentTimeMillis() + 15000;
        while (!"Complete".equalsIgnoreCase(status.getText()) && !status.getText().equals(
            ds.errmsg.Messages.get("file.restore.status.complete")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(ds.errmsg.Messages.get("file.restore.status.complete"), status.getText());
        assertEquals(standIn.data.objectContents.get("42"), new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertTrue(standIn.data.restores.isEmpty());
        monitor.setVisible(false);
        storage.dispose();
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
