package ds.operator.dialogs.extendfs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ds.api.TrashEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Emptying a storage item's trash as purgeOld opens it, against the stand-in. */
class ExtendFsDialogTest {

    StandIn server;
    ApiClient client;
    DSOperator operator;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        client = new ApiClient("127.0.0.1", server.start(0));
        client.connect();
        SwingUtilities.invokeAndWait(() -> operator = new DSOperator());
    }

    @AfterEach
    void stop() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        server.stop();
    }

    @Test
    void emptyingTheTrashRemovesTheEntriesOlderThanTheDays() throws Exception {
        TrashEntry fresh = new TrashEntry();
        fresh.itemId = 1;
        fresh.name = "/CUST01/DSC001/set6/today.txt";
        fresh.deleted = System.currentTimeMillis() - 86400000L;
        server.data.trash.add(fresh);
        final ExtendFsDialog[] d = new ExtendFsDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new ExtendFsDialog(operator, client);
            assertEquals(3, d[0].itemTable.getRowCount());
            d[0].itemTable.setRowSelectionInterval(0, 0);
            assertEquals(3, d[0].trashTable.getRowCount());
        });
        SwingUtilities.invokeLater(() -> d[0].emptyButton.doClick());
        EmptyTrashDialog empty = showing(EmptyTrashDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(Messages.formatMessage("empty.trash.title", "Primary"), empty.getTitle());
            assertEquals(7.0, empty.daysField.model.getValue());
            empty.daysField.setValue(2.0);
            button(empty, Messages.getMessage("systemactivities.empty.trash.btn")).doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, d[0].trashTable.getRowCount());
            assertEquals(fresh.name, d[0].trashTable.getValueAt(0, 0));
        });
        assertEquals(2, server.data.trash.size());
        assertEquals(2, server.data.trash.get(0).itemId);
    }

    static javax.swing.AbstractButton button(java.awt.Container root, String text) {
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) {
                return (javax.swing.AbstractButton) c;
            }
            if (c instanceof java.awt.Container) {
                javax.swing.AbstractButton found = button((java.awt.Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
