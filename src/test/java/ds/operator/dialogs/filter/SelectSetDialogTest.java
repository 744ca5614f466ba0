package ds.operator.dialogs.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.ClientSelectDialog2;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.dialogs.drill.DrillDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Picking a backup set in the filter tree as openFilters opens it, against the stand-in. */
class SelectSetDialogTest {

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
    void onlyASetCanBePickedAndItsPlaceIsReported() throws Exception {
        final DrillDialog[] drill = new DrillDialog[1];
        final AtomicBoolean chosen = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> drill[0] = new DrillDialog(operator, client));
        SwingUtilities.invokeLater(() -> chosen.set(drill[0].chooseSet(true)));
        SelectSetDialog d = showing(SelectSetDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            TreePath owner = path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002");
            d.tree.setSelectionPath(owner);
            assertFalse(d.okButton.isEnabled());
            d.tree.setSelectionPath(path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002", "Database"));
            assertTrue(d.okButton.isEnabled());
            d.okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(chosen.get());
        assertEquals(SelectSetDialog.OK_RESULT, d.result);
        assertEquals(8, d.selectedClientId);
        assertEquals("CUST01", d.selectedParentCode);
        assertEquals("DSC002", d.selectedChildCode);
    }

    /** Find picks a client of the server's list; its owner node in the tree gets selected. */
    @Test
    void findSelectsTheOwnerOfThePickedClient() throws Exception {
        SwingUtilities.invokeLater(() -> new DrillDialog(operator, client).chooseSet(true));
        SelectSetDialog d = showing(SelectSetDialog.class);
        SwingUtilities.invokeLater(() -> button(d, Messages.get("menu.dsclient.find")).doClick());
        ClientSelectDialog2 picker = showing(ClientSelectDialog2.class);
        SwingUtilities.invokeAndWait(() -> {
            picker.setSelectedItems(new ArrayList<String>(Arrays.asList("DSC002")));
            button(picker, Messages.get("button.select")).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(path(d.tree.getModel(), "Acme Corp (CUST01)", "DSC002"), d.tree.getSelectionPath());
    }

    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                ? (AbstractButton) child : child instanceof Container ? button((Container) child, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The path of the nodes with these texts below the hidden root; the nodes load as they are walked. */
    static TreePath path(TreeModel model, String... texts) {
        Object node = model.getRoot();
        TreePath path = new TreePath(node);
        for (String text : texts) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(node); i++) {
                if (text.equals(String.valueOf(model.getChild(node, i)))) {
                    next = model.getChild(node, i);
                }
            }
            if (next == null) {
                throw new AssertionError(text + " not below " + node);
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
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
