/*
 * Opens each kind of VdrConfigDialog the way the menu does, on a separate thread because the
 * dialog is modal. The test thread then waits for windows with shown, answers option panes with
 * answer, and waits for windows to close with waitUntilGone. Buttons that open further modal
 * dialogs are pressed with invokeLater, and the rest run inside invokeAndWait. Each test ends by
 * comparing what the server's data recorded: the server list, the restore record, the VM options
 * and the job configurations.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import static ds.operator.Screens.all;
import static ds.operator.Screens.answer;
import static ds.operator.Screens.button;
import static ds.operator.Screens.run;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.waitUntilGone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.RestoreRecord;
import ds.api.ServerEntry;
import ds.api.VdrConfig;
import ds.errmsg.Messages;
import ds.operator.Screens;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The VDR dialogs as the console's menu opens them, against the stand-in. */
class VdrConfigDialogTest extends Screens.Fixture {

    /** What the menu item does: the dialog of the kind, modal over the console. */
    Thread open(int kind) {
        // setVisible on a modal dialog blocks until the dialog is closed, so it runs on the thread
        // that run returns, not on the test thread.
        return run(() -> {
            VdrConfigDialog d = new VdrConfigDialog(operator, operator.client, kind);
            d.setLocationRelativeTo(operator);
            d.setVisible(true);
        });
    }

    @Test
    void serverListAddsEditsAndRemovesServers() throws Exception {
        open(VdrConfigDialog.SERVERS);
        VdrConfigDialog d = shown(VdrConfigDialog.class);
        ConfigTablePanel panel = d.serverPanel;
        // Two servers exist before the test, with vcenter.local in row 0.
        assertEquals(2, panel.getTable().getRowCount());
        assertEquals("vcenter.local", panel.getTable().getValueAt(0, 1));

        SwingUtilities.invokeLater(() -> panel.addButton.doClick());
        ServerEditDialog add = shown(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            add.addressField.setText("vc2.local");
            add.userField.setText("ops");
            add.passwordField.setText("pw");
            add.okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 is vcenter.local, which the edit below changes to the user administrator.
            panel.getTable().setRowSelectionInterval(0, 0);
        });
        SwingUtilities.invokeLater(() -> panel.editButton.doClick());
        ServerEditDialog edit = shown(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            edit.userField.setText("administrator");
            edit.okButton.doClick();
        });
        // Row 1 at this point is esx-standalone.local, and its removal asks for confirmation.
        SwingUtilities.invokeAndWait(() -> panel.getTable().setRowSelectionInterval(1, 1));
        SwingUtilities.invokeLater(() -> panel.removeButton.doClick());
        // answer presses Yes on the confirmation and returns its message, which names the server
        // being removed.
        assertTrue(answer(UIManager.getString("OptionPane.yesButtonText")).contains("esx-standalone.local"));
        // Finish saves the list: the edited vcenter.local, then the added vc2.local, with the
        // removed server gone.
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.finish")).doClick());

        List<ServerEntry> servers = server.data.vdrServers;
        assertEquals(2, servers.size());
        assertEquals("administrator", servers.get(0).user);
        assertEquals("vcenter.local", servers.get(0).address);
        assertEquals("vc2.local", servers.get(1).address);
    }

    @Test
    void serverWithoutAddressIsRefused() throws Exception {
        open(VdrConfigDialog.SERVERS);
        VdrConfigDialog d = shown(VdrConfigDialog.class);
        SwingUtilities.invokeLater(() -> d.serverPanel.addButton.doClick());
        ServerEditDialog add = shown(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> add.userField.setText("ops"));
        // Pressing OK without an address raises a modal error, so the click is queued while answer
        // waits to close the error.
        SwingUtilities.invokeLater(() -> add.okButton.doClick());
        assertEquals(Messages.getString("ds-vdr.virtualization.server.address.empty"), answer(UIManager.getString("OptionPane.okButtonText")));
        // The refused edit dialog stays open after the error is dismissed.
        assertTrue(add.isShowing());
        SwingUtilities.invokeAndWait(() -> add.cancelButton.doClick());
        // After Cancel there is nothing new to apply, so both the table and the server's data keep
        // their two servers.
        SwingUtilities.invokeAndWait(() -> d.serverPanel.applyButton.doClick());
        assertEquals(2, d.serverPanel.getTable().getRowCount());
        assertEquals(2, server.data.vdrServers.size());
    }

    @Test
    void vcenterRestoreSettingsAreSaved() throws Exception {
        open(VdrConfigDialog.VCENTER);
        VdrConfigDialog d = shown(VdrConfigDialog.class);
        // the default VDR and the default datacenter box are chosen; Next reads the nodes
        assertEquals("vdr-one", d.restorePanel.getSelectedVdr().name);
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.next")).doClick());
        // Next loads the datacenters of the chosen VDR, and two are offered.
        assertEquals(2, d.datacenterCombo.getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            d.datacenterCombo.setSelectedIndex(0);
            assertEquals("DC-East", d.datacenterCombo.getSelectedItem().toString());
            // Choosing DC-East fills the target list with Cluster-B first, so index 1 is
            // Cluster-A, the target saved below.
            assertEquals("Cluster-B", d.targetCombo.getItemAt(0).toString());
            d.targetCombo.setSelectedIndex(1);
        });

        // the location: a new folder under "Restored", then chosen
        SwingUtilities.invokeLater(() -> d.locationButton.doClick());
        FolderSelectionDialog f = shown(FolderSelectionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Row 1 is the folder Restored; the new folder is created under it.
            f.folderTree.setSelectionRow(1);
            // doClick does nothing on a disabled button, so New Folder is enabled directly before
            // it is clicked.
            f.newFolderButton.setEnabled(true);
            f.newFolderButton.doClick();
            ((JTextField) ((javax.swing.DefaultCellEditor) f.folderTree.getCellEditor()).getComponent()).setText("Archive");
            // stopEditing commits the typed name, which creates Restored/Archive in the server's
            // data before the next check.
            f.folderTree.stopEditing();
        });
        assertTrue(server.data.vdrFolders.get("1").contains("Restored/Archive"));
        SwingUtilities.invokeAndWait(() -> {
            // The new folder appears right under Restored, at row 2.
            TreePath path = f.folderTree.getPathForRow(2);
            assertEquals("Archive", path.getLastPathComponent().toString());
            f.folderTree.setSelectionPath(path);
            f.selectButton.doClick();
        });
        waitUntilGone(f);
        // the button's handler sets the location on the event thread as the folder dialog returns
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Restored/Archive", d.locationField.getText());

        // options of the two VMs
        SwingUtilities.invokeAndWait(() -> {
            d.optionsTable.setRowSelectionInterval(0, 0);
            // Row 0 gets column 1 checked and row 1 gets column 2 cleared, which gives the option
            // values 0x20 and 0 checked below.
            d.optionsTable.setValueAt(Boolean.TRUE, 0, 1);
            d.optionsTable.setRowSelectionInterval(1, 1);
            d.optionsTable.setValueAt(Boolean.FALSE, 1, 2);
            button(d, Messages.getString("button.finish")).doClick();
        });
        // The dialog closes after Finish, and the records are saved by then.
        waitUntilGone(d);

        RestoreRecord record = server.data.restoreRecords.get(0);
        assertEquals("DC-East", record.value);
        assertEquals("Cluster-A", record.target);
        // The restore record keeps the VDR that was selected by default, id 1, together with the
        // chosen datacenter and target.
        assertEquals(1, record.vdrId);
        List<VdrConfig> vms = server.data.vdrVmConfigs.get("1/0/0");
        assertEquals(0x20, vms.get(0).options);
        assertEquals(0, vms.get(1).options);
        assertEquals("Restored/Archive", server.data.vdrJobConfigs.get("1/0/0").location);

        // on re-open the options page shows the saved datacenter and target
        open(VdrConfigDialog.VCENTER);
        VdrConfigDialog again = shown(VdrConfigDialog.class);
        SwingUtilities.invokeAndWait(() -> button(again, Messages.getString("button.next")).doClick());
        // Reopening and pressing Next preselects the saved datacenter and target, not the first
        // entries in the lists.
        assertEquals("DC-East", again.datacenterCombo.getSelectedItem().toString());
        assertEquals("Cluster-A", again.targetCombo.getSelectedItem().toString());
    }

    @Test
    void hyperVSettingsAreSaved() throws Exception {
        open(VdrConfigDialog.HYPERV);
        VdrConfigDialog d = shown(VdrConfigDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The incremental option is pressed before the host is changed; saved.flags reads 4
            // afterwards.
            button(d.hyperVPanel, Messages.getString("dialog.rvdrconfig.vcenter.restore.incremental")).doClick();
            List<JComboBox> combos = all(d.hyperVPanel, JComboBox.class);
            // The second combo box holds the hosts, with hyperv-host1 preselected out of two.
            assertEquals("hyperv-host1", combos.get(1).getSelectedItem().toString());
            assertEquals(2, combos.get(1).getItemCount());
            // Choosing the other host stores its server id, 12, with the job.
            combos.get(1).setSelectedIndex(1);
            button(d, Messages.getString("button.finish")).doClick();
        });
        waitUntilGone(d);
        VdrConfig saved = server.data.vdrJobConfigs.get("2/0/0");
        assertEquals(12, saved.serverId);
        assertEquals(1, saved.vdrId);
        assertEquals(4, saved.flags);
        // another server: the old location no longer applies
        assertEquals("", saved.location);
        // The VM list is saved under the same key as the job.
        assertEquals("hv-app01", server.data.vdrVmConfigs.get("2/0/0").get(0).name);
    }

    @Test
    void unreachableVdrsAreReportedAndThePageFails() throws Exception {
        // Clearing the flags of the first VDR makes the page report the VDRs with their versions
        // instead of opening the options.
        server.data.vdrs.get(0).flags = 0;
        open(VdrConfigDialog.VCENTER);
        // The error box appears while the dialog opens, and answer closes it and returns its
        // message.
        String message = answer(UIManager.getString("OptionPane.okButtonText"));
        assertEquals(Messages.format("dialog.rvdrconfig.vcenter.vdr.connection.novdr.multiple", "vdr-one:2.1; vdr-two:2.0"), message);
        VdrConfigDialog d = shown(VdrConfigDialog.class);
        assertTrue(d.restorePanel.failed);
        // The failed page opens no data map session on the server.
        assertTrue(server.data.dataMapSessions.isEmpty());
    }
}
