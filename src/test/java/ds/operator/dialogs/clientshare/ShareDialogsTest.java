/*
 * Drives the client share, unshare and check dialogs and the customer share and unshare dialogs,
 * then compares what the tables list with what the server's data recorded. Each test builds its
 * dialogs inside invokeAndWait, picks rows with select by the code shown in a column, and presses
 * buttons looked up by their message text. The server's lists are read only after the event-thread
 * block has returned. The check test is the exception: it presses Check with invokeLater, because
 * the modal message box it raises blocks the event thread, and messageBox finds that box from the
 * test thread.
 */
package ds.operator.dialogs.clientshare;

import static ds.operator.Screens.button;
import static ds.operator.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.errmsg.Messages;
import ds.operator.Screens;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Checking and (un)sharing clients and customers as the console's menu opens the dialogs, against the stand-in. */
class ShareDialogsTest extends Screens.Fixture {

    @Test
    void sharedClientLeavesTheShareListAndIsListedForUnsharing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ClientShareDialog d = new ClientShareDialog(operator, client);
            // Column 2 holds the client code, and column sorts the values, so the expected list is
            // written in sorted order whatever the table order is.
            assertEquals(Arrays.asList("DSC001", "DSC101", "DSC301"), column(d.clientTable, 2));
            select(d.clientTable, 2, "DSC101");
            button(d, Messages.text("button.share")).doClick();
            // A successful share disposes the dialog, so it stops being displayable.
            assertFalse(d.isDisplayable());
        });
        // The id that was already shared stays first, and the id of the newly shared client is
        // appended after it.
        assertEquals(Arrays.asList(12L, 21L), server.data.sharedClientIds);
        SwingUtilities.invokeAndWait(() -> {
            // New dialogs load their lists afresh, so DSC101 has left the share list and now sits
            // in the unshare list next to DSC002.
            assertEquals(Arrays.asList("DSC001", "DSC301"), column(new ClientShareDialog(operator, client).clientTable, 2));
            assertEquals(Arrays.asList("DSC002", "DSC101"), column(new ClientUnshareDialog(operator, client).clientTable, 2));
        });
    }

    @Test
    void unsharedClientIsNoLongerShared() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ClientUnshareDialog d = new ClientUnshareDialog(operator, client);
            select(d.clientTable, 2, "DSC002");
            button(d, Messages.text("button.unshare")).doClick();
            // DSC002 was the only shared client, so a freshly built unshare dialog lists no rows.
            assertEquals(0, new ClientUnshareDialog(operator, client).clientTable.getRowCount());
        });
        assertTrue(server.data.sharedClientIds.isEmpty());
    }

    @Test
    void customerIsSharedThenUnshared() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ShareCustomersDialog d = new ShareCustomersDialog(operator, client);
            // The customer dialogs keep the customer code in column 1, not column 2.
            select(d.table, 1, "CUST02");
            button(d, Messages.get("button.share")).doClick();
        });
        assertEquals(Arrays.asList(2L), server.data.sharedCustomerIds);
        SwingUtilities.invokeAndWait(() -> {
            UnshareCustomersDialog d = new UnshareCustomersDialog(operator, client);
            assertEquals(Arrays.asList("CUST02"), column(d.table, 1));
            select(d.table, 1, "CUST02");
            button(d, Messages.get("button.unshare")).doClick();
        });
        assertTrue(server.data.sharedCustomerIds.isEmpty());
    }

    @Test
    void shareWithNothingSelectedIsRefused() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ClientShareDialog d = new ClientShareDialog(operator, client);
            AbstractButton share = button(d, Messages.text("button.share"));
            // With no row selected, Share starts disabled, and doClick on a disabled button fires
            // no action, so the click that follows shares nothing.
            assertFalse(share.isEnabled());
            share.doClick();
            select(d.clientTable, 2, "DSC001");
            assertTrue(share.isEnabled());
            // Share is enabled only while a row is selected, so clearing the selection disables it
            // again.
            d.clientTable.clearSelection();
            assertFalse(share.isEnabled());
        });
        // Only the client that was already shared is listed, which shows that the disabled click
        // reached the server with nothing.
        assertEquals(Arrays.asList(12L), server.data.sharedClientIds);
    }

    @Test
    void checkGivesTheVerdictPerClientAndKeepsTheDialogOpenOnAFailure() throws Exception {
        // The one-element array lets the event-thread lambdas hand the dialog back out, because
        // captured locals must be effectively final.
        final ClientCheckDialog[] d = new ClientCheckDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new ClientCheckDialog(operator, client);
            assertEquals(4, d[0].clientTable.getRowCount());
            select(d[0].clientTable, 2, "DSC001");
            // addRowSelectionInterval adds to the selection, so DSC001 and DSC301 are both
            // checked, while the other two rows are left out.
            d[0].clientTable.addRowSelectionInterval(row(d[0].clientTable, 2, "DSC301"), row(d[0].clientTable, 2, "DSC301"));
        });
        // The refusal comes in a modal message box: press Check on the event thread and close the box from here.
        SwingUtilities.invokeLater(() -> button(d[0], Messages.get("button.check")).doClick());
        JDialog box = messageBox();
        assertTrue(text(box).contains("DSC301: account CUST03 has no customer"), text(box));
        SwingUtilities.invokeAndWait(box::dispose);
        // A failed check keeps the dialog open once the message box is gone.
        SwingUtilities.invokeAndWait(() -> assertTrue(d[0].isDisplayable()));
        // Each selected client gets its own verdict: 11 passes, 31 carries the failure text, and
        // the unselected 12 is never checked.
        assertEquals("OK", server.data.clientChecks.get(11L));
        assertEquals("account CUST03 has no customer", server.data.clientChecks.get(31L));
        assertFalse(server.data.clientChecks.containsKey(12L));
    }

    /**
     * Returns the first showing JDialog that is not a BaseDialog, so the application's own dialogs
     * are skipped and only the message box matches; the supplier yields null until such a window
     * appears.
     */
    static JDialog messageBox() throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !(w instanceof ds.util.windows.BaseDialog)) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /**
     * Concatenates label texts depth-first with no separators; a JLabel is also a Container, so
     * its children are searched as well.
     */
    static String text(Container root) {
        StringBuilder b = new StringBuilder();
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel) {
                b.append(((JLabel) c).getText());
            }
            if (c instanceof Container) {
                b.append(text((Container) c));
            }
        }
        return b.toString();
    }

    static java.util.List<Object> column(JTable t, int col) {
        java.util.List<Object> values = new java.util.ArrayList<Object>();
        for (int r = 0; r < t.getRowCount(); r++) {
            values.add(t.getValueAt(r, col));
        }
        // The raw cast lets Collections.sort use natural order; it works because the cells hold
        // strings, and values that are not mutually comparable would throw ClassCastException.
        java.util.Collections.sort((java.util.List) values);
        return values;
    }

    /**
     * Returns the first view row whose cell equals value, comparing with value.equals, so value
     * must not be null; a missing value fails the test through the AssertionError.
     */
    static int row(JTable t, int col, Object value) {
        for (int r = 0; r < t.getRowCount(); r++) {
            if (value.equals(t.getValueAt(r, col))) {
                return r;
            }
        }
        throw new AssertionError(value + " not listed");
    }

    static void select(JTable t, int col, Object value) {
        int r = row(t, col, value);
        // setRowSelectionInterval replaces any existing selection with this single row.
        t.setRowSelectionInterval(r, r);
    }
}
