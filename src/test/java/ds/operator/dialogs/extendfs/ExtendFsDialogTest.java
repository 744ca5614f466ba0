/*
 * Adds a trash entry that was deleted a day ago, then opens the dialog on the first storage item
 * and empties that item's trash of entries older than two days. Only the fresh entry is expected
 * to survive in the table, and the server's other entries are checked too.
 */
package ds.operator.dialogs.extendfs;

import static ds.operator.Screens.button;
import static ds.operator.Screens.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ds.api.TrashEntry;
import ds.errmsg.Messages;
import ds.operator.Screens;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Emptying a storage item's trash as purgeOld opens it, against the stand-in. */
class ExtendFsDialogTest extends Screens.Fixture {

    @Test
    void emptyingTheTrashRemovesTheEntriesOlderThanTheDays() throws Exception {
        TrashEntry fresh = new TrashEntry();
        fresh.itemId = 1;
        fresh.name = "/CUST01/DSC001/set6/today.txt";
        // 86400000 ms is 24 hours, so the entry is one day old and falls inside the two-day limit
        // set below.
        fresh.deleted = System.currentTimeMillis() - 86400000L;
        server.data.trash.add(fresh);
        final ExtendFsDialog[] d = new ExtendFsDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new ExtendFsDialog(operator, client);
            // Selecting the first item loads its trash: the entries already in the server's data
            // plus the fresh one, three rows in all.
            assertEquals(3, d[0].itemTable.getRowCount());
            d[0].itemTable.setRowSelectionInterval(0, 0);
            assertEquals(3, d[0].trashTable.getRowCount());
        });
        // The Empty button opens a modal dialog, so it is clicked later on the event thread while
        // shown waits for that dialog.
        SwingUtilities.invokeLater(() -> d[0].emptyButton.doClick());
        EmptyTrashDialog empty = shown(EmptyTrashDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(Messages.formatMessage("empty.trash.title", "Primary"), empty.getTitle());
            // The days field starts at 7, and the value is compared as a Double.
            assertEquals(7.0, empty.daysField.model.getValue());
            empty.daysField.setValue(2.0);
            button(empty, Messages.getMessage("systemactivities.empty.trash.btn")).doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, d[0].trashTable.getRowCount());
            assertEquals(fresh.name, d[0].trashTable.getValueAt(0, 0));
        });
        // The server keeps the fresh entry and the entry of another item: emptying acts on one
        // item, so the entry of item 2 is untouched.
        assertEquals(2, server.data.trash.size());
        assertEquals(2, server.data.trash.get(0).itemId);
    }
}
