/*
 * Builds client and item dialogs on the event thread the way the console's commands do, drives
 * their controls, and checks both what they show and the requests sent through the inherited
 * client to the server fixture. Dialogs are created inside SwingUtilities.invokeAndWait and kept
 * in one-element arrays so the lambda can hand them back. Where a click opens another modal
 * window, the click is queued with invokeLater, and the test thread waits for the window with
 * shown or waitUntilGone. The texts and field helpers read every JTextField under a dialog, so
 * values can be checked without knowing component names.
 */
package app.operator.dialogs;

import static ds.operator.Screens.all;
import static ds.operator.Screens.button;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.waitUntilGone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.panels.PathBrowserDialog;
import ds.api.ClientRequest;
import ds.api.CustomerUsageQuery;
import ds.api.ExportRequest;
import ds.api.StatsEntry;
import ds.api.TreeEntry;
import ds.errmsg.Messages;
import ds.operator.Screens;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The dialogs of the client and item commands, built as the commands build them, against the stand-in. */
class ClientDialogsTest extends Screens.Fixture {

    @Test
    void clientInfoShowsWhatTheClientReportedForEachNode() throws Exception {
        // DSC001 registered 2024-01-15T09:00:00Z: its keys are known
        ClientInfoDialog[] d = new ClientInfoDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new ClientInfoDialog(operator, true, client, "DSC001", 1705309200000L));
        List<String> texts = texts(d[0]);
        // texts holds every text field's value; the failure message shows the whole list.
        assertTrue(texts.contains("ACME-PC01"), texts.toString());
        assertTrue(texts.contains("Windows Server 2019"));
        assertTrue(texts.contains("15.2"));
        List<JCheckBox> keys = all(d[0], JCheckBox.class);
        // Both key check boxes are expected to be ticked for this client.
        assertTrue(keys.get(0).isSelected() && keys.get(1).isSelected());

        // The first combo box lists the client's nodes; selecting the second one on the event
        // thread refills the fields for that node.
        JComboBox nodes = all(d[0], JComboBox.class).get(0);
        assertEquals(2, nodes.getItemCount());
        SwingUtilities.invokeAndWait(() -> nodes.setSelectedIndex(1));
        texts = texts(d[0]);
        assertTrue(texts.contains("ACME-PC01-R"), texts.toString());
        // an old database build is marked red
        JTextField build = field(d[0], "13.1 (");
        assertEquals(Color.red, build.getForeground());
    }

    @Test
    void pathDialogBrowsesTheServerFoldersAndKeepsAValidPath() throws Exception {
        BufferPathDialog[] d = new BufferPathDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new BufferPathDialog(operator, true, client, true));
        // Queued with invokeLater because the click opens a modal browser that would block
        // invokeAndWait; shown then waits for that browser on the test thread.
        SwingUtilities.invokeLater(() -> button(d[0], "...").doClick());
        PathBrowserDialog browser = shown(PathBrowserDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(2, browser.folderList.getModel().getSize());
            // Opening a folder replaces the list with its subfolders; the first entry is then
            // selected and confirmed.
            browser.open("C:\\Buffer");
            assertEquals("Exports", browser.folderList.getModel().getElementAt(0));
            browser.folderList.setSelectedIndex(0);
            button(browser, Messages.getString("button.select")).doClick();
        });
        waitUntilGone(browser);
        // The path field is filled only after the browser closes, so the test polls up to 100
        // times at 50 ms, about five seconds.
        for (int i = 0; i < 100 && !"C:\\Buffer\\Exports".equals(d[0].pathField.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals("C:\\Buffer\\Exports", d[0].pathField.getText());
        SwingUtilities.invokeAndWait(() -> button(d[0], Messages.getString("button.save")).doClick());
        assertEquals(1, d[0].getResult());
        // getPath ends the folder with a separator, unlike the text in the field.
        assertEquals("C:\\Buffer\\Exports\\", d[0].getPath());

        // the export check finds the export of DSC002 written there
        ExportRequest request = new ExportRequest();
        request.path = d[0].getPath();
        request.name = "DSC002";
        request.target = d[0].getStartValue();
        // A CHECK looks under the path for an earlier export of that client; existing holds what
        // it found.
        client.execute(request, ExportRequest.CHECK);
        assertEquals("", request.error.summary);
        assertEquals(1711965600000L, request.existing);
    }

    @Test
    void removeClientDialogFlagsForceTheRemovalOfABusyClient() throws Exception {
        RemoveClientDialog[] d = new RemoveClientDialog[2];
        SwingUtilities.invokeAndWait(() -> {
            // The dialogs differ only in the third argument: with false, forceCheck starts
            // disabled, and with true, deleteCheck does.
            d[0] = new RemoveClientDialog(operator, "DSC001", false);
            d[1] = new RemoveClientDialog(operator, "DSC001", true);
        });
        assertFalse(d[0].forceCheck.isEnabled());
        assertFalse(d[1].deleteCheck.isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            // Order matters here: deleteCheck starts disabled, and it is enabled after force is
            // ticked, as the check after the dialog closes shows.
            d[1].confirmCheck.doClick();
            d[1].forceCheck.doClick();
            d[1].deleteCheck.doClick();
            button(d[1], Messages.getString("button.remove")).doClick();
        });
        assertEquals(1, d[1].result);
        assertTrue(d[1].deleteCheck.isEnabled());

        // the request as the remove-client command builds it; DSC001 has a running backup
        ClientRequest request = new ClientRequest();
        request.name = "DSC001";
        request.extra = "1";
        request.sourceId = 11;
        request.flag = 1;
        // Mode bits as the command builds them are 1 confirmed, 2 force, 4 notify and 8 delete.
        // For example, confirmed and delete with notify clear gives 1 | 2 | 8 = 11.
        request.mode = (d[1].isConfirmed() ? 1 : 0) | 2 | (d[1].notifyCheck.isSelected() ? 4 : 0) | (d[1].deleteCheck.isSelected() ? 8 : 0);
        request.path = d[1].getReason();
        client.execute(request, ClientRequest.REMOVE);
        assertEquals("", request.error.summary);
        // The removal is checked in the server data: no tree row and no backup set of the client
        // may remain.
        for (TreeEntry row : server.data.treeRows) {
            assertFalse(row.name.equals("DSC001"));
        }
        assertTrue(server.data.backupSetRows.stream().noneMatch(s -> s.clientName.equals("DSC001")));
    }

    @Test
    void aBusyClientIsNotRemovedWithoutForce() throws Exception {
        ClientRequest request = new ClientRequest();
        request.name = "DSC001";
        request.flag = 1;
        // Confirmed but without the force bit 2, so the busy client is refused and stays in the
        // tree.
        request.mode = 1;
        client.execute(request, ClientRequest.REMOVE);
        assertTrue(request.error.summary.contains("busy"), request.error.summary);
        assertTrue(server.data.treeRows.stream().anyMatch(r -> r.name.equals("DSC001")));
    }

    @Test
    void statisticsAndUsageShowTheStandInsNumbers() throws Exception {
        StatisticsDialog[] d = new StatisticsDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new StatisticsDialog(operator, true, null, "DSC001", client));
        assertEquals("Acme Corp", d[0].customerField.getText());
        assertEquals("P-DSC001", d[0].typeField.getText());
        assertEquals("15.2", d[0].versionField.getText());
        assertEquals("Backup of Documents", d[0].statusField.getText());
        assertEquals("1", d[0].setsField.getText());
        // The size is shown with grouping separators.
        assertEquals("52,428,800", d[0].sizeField.getText());

        // usage of customer 1 as the usage command sums it: DSC001 and DSC002
        CustomerUsageQuery query = new CustomerUsageQuery();
        query.customerId = 1;
        client.execute(query, CustomerUsageQuery.QUERY);
        // Sums both records: 52428800 + 204800 = 52633600 backed up and 300 + 1800 = 2100 free.
        long backed = 0, free = 0;
        for (Object o : query.records) {
            backed += ((StatsEntry) o).backedUp;
            free += ((StatsEntry) o).maxFree;
        }
        assertEquals(52428800L + 204800L, backed);
        assertEquals(300L + 1800L, free);
    }

    @Test
    void customerPickerFindsACustomerByName() throws Exception {
        CustomerPickerDialog[] d = new CustomerPickerDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new CustomerPickerDialog(operator, true, client));
        // Both customers are listed before any search; searching the name for "glob" leaves the
        // one whose account is 2.
        assertEquals(2, d[0].table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            d[0].nameField.setText("glob");
            d[0].findButton.doClick();
            d[0].selectButton.doClick();
        });
        assertEquals(1, d[0].result);
        // The selected view row goes through the sorter to a model row before the account is
        // looked up, since sorting can reorder the view.
        assertEquals(2L, d[0].tableModel.getAccount(d[0].sorter.toModelRow(d[0].table.getSelectedRow())).accountId);
    }

    static List<String> texts(Container root) {
        List<String> texts = new ArrayList<String>();
        for (JTextField f : all(root, JTextField.class)) {
            texts.add(f.getText());
        }
        return texts;
    }

    static JTextField field(Container root, String prefix) {
        for (JTextField f : all(root, JTextField.class)) {
            if (f.getText().startsWith(prefix)) {
                return f;
            }
        }
        // Fails the test when no field starts with the prefix, instead of returning null.
        throw new AssertionError("no field " + prefix);
    }
}
