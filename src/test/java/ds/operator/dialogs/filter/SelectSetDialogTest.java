/*
 * Opens SelectSetDialog through DrillDialog.chooseSet and checks two things. OK is enabled only
 * when a set node is selected, and the chosen set is reported as a client id plus parent and child
 * codes. Find opens the client picker, and the owner node of the picked client is then selected in
 * the tree.
 */
package ds.operator.dialogs.filter;

import static ds.operator.Screens.button;
import static ds.operator.Screens.path;
import static ds.operator.Screens.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.ClientSelectDialog2;
import ds.errmsg.Messages;
import ds.operator.Screens;
import ds.operator.dialogs.drill.DrillDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Picking a backup set in the filter tree as openFilters opens it, against the stand-in. */
class SelectSetDialogTest extends Screens.Fixture {

    @Test
    void onlyASetCanBePickedAndItsPlaceIsReported() throws Exception {
        final DrillDialog[] drill = new DrillDialog[1];
        // AtomicBoolean carries the result of chooseSet from the event thread back to the test
        // thread.
        final AtomicBoolean chosen = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> drill[0] = new DrillDialog(operator, client));
        // chooseSet blocks until the modal dialog closes, so it runs later on the event thread
        // instead of inside invokeAndWait.
        SwingUtilities.invokeLater(() -> chosen.set(drill[0].chooseSet(true)));
        SelectSetDialog d = shown(SelectSetDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            TreePath owner = path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002");
            d.tree.setSelectionPath(owner);
            // A client node alone is not a set, so OK stays disabled until a set under it is
            // selected.
            assertFalse(d.okButton.isEnabled());
            d.tree.setSelectionPath(path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002", "Database"));
            assertTrue(d.okButton.isEnabled());
            d.okButton.doClick();
        });
        // The flush lets chooseSet return and store its result before chosen is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(chosen.get());
        assertEquals(SelectSetDialog.OK_RESULT, d.result);
        // The picked set reports the id of its client, DSC002, together with the customer code
        // above it.
        assertEquals(8, d.selectedClientId);
        assertEquals("CUST01", d.selectedParentCode);
        assertEquals("DSC002", d.selectedChildCode);
    }

    /** Find picks a client of the server's list; its owner node in the tree gets selected. */
    @Test
    void findSelectsTheOwnerOfThePickedClient() throws Exception {
        // The drill dialog is only a way to call chooseSet; the test keeps hold of just the modal
        // select dialog.
        SwingUtilities.invokeLater(() -> new DrillDialog(operator, client).chooseSet(true));
        SelectSetDialog d = shown(SelectSetDialog.class);
        SwingUtilities.invokeLater(() -> button(d, Messages.get("menu.dsclient.find")).doClick());
        ClientSelectDialog2 picker = shown(ClientSelectDialog2.class);
        SwingUtilities.invokeAndWait(() -> {
            // The picker takes the client codes to select; DSC002 is picked here.
            picker.setSelectedItems(new ArrayList<String>(Arrays.asList("DSC002")));
            button(picker, Messages.get("button.select")).doClick();
        });
        // The flush lets the tree selection that follows the picker's return take place before it
        // is compared.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002"), d.tree.getSelectionPath());
    }
}
