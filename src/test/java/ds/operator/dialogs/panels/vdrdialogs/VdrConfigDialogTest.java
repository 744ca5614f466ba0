package ds.operator.dialogs.panels.vdrdialogs;

import ds.util.TextUtil2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.RestoreRecord;
import ds.api.ServerEntry;
import ds.api.VdrConfig;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The VDR dialogs as the console's menu opens them, against the stand-in. */
class VdrConfigDialogTest {

    StandIn server;
    DSOperator operator;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        final ApiClient client = new ApiClient("127.0.0.1", server.start(0));
        client.connect();
        SwingUtilities.invokeAndWait(() -> {
            operator = new DSOperator();
            operator.client = client;
        });
    }

    @AfterEach
    void stop() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        server.stop();
    }

    /** What the menu item does: the dialog of the kind, modal over the console. */
    Thread open(int kind) {
        return run(() -> {
            VdrConfigDialog d = new VdrConfigDialog(operator, operator.client, kind);
            d.setLocationRelativeTo(operator);
            d.setVisible(true);
        });
    }

    @Test
    void serverListAddsEditsAndRemovesServers() throws Exception {
        open(VdrConfigDialog.SERVERS);
        VdrConfigDialog d = showing(VdrConfigDialog.class);
        ConfigTablePanel panel = d.serverPanel;
        assertEquals(2, panel.getTable().getRowCount());
        assertEquals("vcenter.local", panel.getTable().getValueAt(0, 1));

        SwingUtilities.invokeLater(() -> panel.addButton.doClick());
        ServerEditDialog add = showing(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            add.addressField.setText("vc2.local");
            add.userField.setText("ops");
            add.passwordField.setText("pw");
            add.okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            panel.getTable().setRowSelectionInterval(0, 0);
        });
        SwingUtilities.invokeLater(() -> panel.editButton.doClick());
        ServerEditDialog edit = showing(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            edit.userField.setText("administrator");
            edit.okButton.doClick();
        });
        SwingUtilities.invokeAndWait(() -> panel.getTable().setRowSelectionInterval(1, 1));
        SwingUtilities.invokeLater(() -> panel.removeButton.doClick());
        assertTrue(answer("OptionPane.yesButtonText").contains("esx-standalone.local"));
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
        VdrConfigDialog d = showing(VdrConfigDialog.class);
        SwingUtilities.invokeLater(() -> d.serverPanel.addButton.doClick());
        ServerEditDialog add = showing(ServerEditDialog.class);
        SwingUtilities.invokeAndWait(() -> add.userField.setText("ops"));
        SwingUtilities.invokeLater(() -> add.okButton.doClick());
        assertEquals(Messages.getString("ds-vdr.virtualization.server.address.empty"), answer("OptionPane.okButtonText"));
        assertTrue(add.isShowing());
        SwingUtilities.invokeAndWait(() -> add.cancelButton.doClick());
        SwingUtilities.invokeAndWait(() -> d.serverPanel.applyButton.doClick());
        assertEquals(2, d.serverPanel.getTable().getRowCount());
        assertEquals(2, server.data.vdrServers.size());
    }

    @Test
    void vcenterRestoreSettingsAreSaved() throws Exception {
        open(VdrConfigDialog.VCENTER);
        VdrConfigDialog d = showing(VdrConfigDialog.class);
        // the default VDR and the default datacenter box are chosen; Next reads the nodes
        assertEquals("vdr-one", d.restorePanel.getSelectedVdr().name);
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.next")).doClick());
        assertEquals(2, d.datacenterCombo.getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            d.datacenterCombo.setSelectedIndex(0);
            assertEquals("DC-East", d.datacenterCombo.getSelectedItem().toString());
            assertEquals("Cluster-B", d.targetCombo.getItemAt(0).toString());
            d.targetCombo.setSelectedIndex(1);
        });

        // the location: a new folder under "Restored", then chosen
        SwingUtilities.invokeLater(() -> d.locationButton.doClick());
        FolderSelectionDialog f = showing(FolderSelectionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            f.folderTree.setSelectionRow(1);
            f.newFolderButton.setEnabled(true);
            f.newFolderButton.doClick();
            ((JTextField) ((javax.swing.DefaultCellEditor) f.folderTree.getCellEditor()).getComponent()).setText("Archive");
            f.folderTree.stopEditing();
        });
        assertTrue(server.data.vdrFolders.get("1").contains("Restored/Archive"));
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = f.folderTree.getPathForRow(2);
            assertEquals("Archive", path.getLastPathComponent().toString());
            f.folderTree.setSelectionPath(path);
            f.selectButton.doClick();
        });
        waitUntilGone(f);
        for (int i = 0; i < 100 && d.locationField.getText().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("Restored/Archive", d.locationField.getText());

        // options of the two VMs
        SwingUtilities.invokeAndWait(() -> {
            d.optionsTable.setRowSelectionInterval(0, 0);
            d.optionsTable.setValueAt(Boolean.TRUE, 0, 1);
            d.optionsTable.setRowSelectionInterval(1, 1);
            d.optionsTable.setValueAt(Boolean.FALSE, 1, 2);
            button(d, Messages.getString("button.finish")).doClick();
        });
        waitUntilGone(d);

        RestoreRecord record = server.data.restoreRecords.get(0);
        assertEquals("DC-East", record.value);
        assertEquals("Cluster-A", record.target);
        assertEquals(1, record.vdrId);
        List<VdrConfig> vms = server.data.vdrVmConfigs.get("1/0/0");
        assertEquals(0x20, vms.get(0).options);
        assertEquals(0, vms.get(1).options);
        assertEquals("Restored/Archive", server.data.vdrJobConfigs.get("1/0/0").location);

        // on re-open the options page shows the saved datacenter and target
        open(VdrConfigDialog.VCENTER);
        VdrConfigDialog again = showing(VdrConfigDialog.class);
        SwingUtilities.invokeAndWait(() -> button(again, Messages.getString("button.next")).doClick());
        assertEquals("DC-East", again.datacenterCombo.getSelectedItem().toString());
        assertEquals("Cluster-A", again.targetCombo.getSelectedItem().toString());
    }

    @Test
    void hyperVSettingsAreSaved() throws Exception {
        open(VdrConfigDialog.HYPERV);
        VdrConfigDialog d = showing(VdrConfigDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            button(d.hyperVPanel, Messages.getString("dialog.rvdrconfig.vcenter.restore.incremental")).doClick();
            List<JComboBox> combos = new ArrayList<JComboBox>();
            collect(d.hyperVPanel, JComboBox.class, combos);
            assertEquals("hyperv-host1", combos.get(1).getSelectedItem().toString());
            assertEquals(2, combos.get(1).getItemCount());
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
        assertEquals("hv-app01", server.data.vdrVmConfigs.get("2/0/0").get(0).name);
    }

    @Test
    void unreachableVdrsAreReportedAndThePageFails() throws Exception {
        server.data.vdrs.get(0).flags = 0;
        open(VdrConfigDialog.VCENTER);
        String message = answer("OptionPane.okButtonText");
        assertEquals(Messages.format("dialog.rvdrconfig.vcenter.vdr.connection.novdr.multiple", "vdr-one:2.1; vdr-two:2.0"), message);
        VdrConfigDialog d = showing(VdrConfigDialog.class);
        assertTrue(d.restorePanel.failed);
        assertTrue(server.data.dataMapSessions.isEmpty());
    }

    static Thread run(Runnable command) {
        Thread t = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(command);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    Thread.sleep(200);
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static void waitUntilGone(Window w) throws InterruptedException {
        for (int i = 0; i < 200 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /** The message of the option pane that is showing, answered with the button of the UIManager key. */
    static String answer(String key) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = new ArrayList<JOptionPane>();
                if (w.isShowing() && w instanceof JDialog) {
                    collect((JDialog) w, JOptionPane.class, panes);
                }
                if (!panes.isEmpty()) {
                    JOptionPane pane = panes.get(0);
                    String message = String.valueOf(pane.getMessage());
                    String text = javax.swing.UIManager.getString(key);
                    SwingUtilities.invokeLater(() -> button(pane, text).doClick());
                    waitUntilGone(w);
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    static <T> void collect(Container root, Class<T> type, List<T> found) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    static AbstractButton button(Container root, String text) {
        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        collect(root, AbstractButton.class, buttons);
        for (AbstractButton b : buttons) {
            if (TextUtil2.stripMnemonicMarker(text).equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
