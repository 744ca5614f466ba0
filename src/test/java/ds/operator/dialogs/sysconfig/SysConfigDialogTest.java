package ds.operator.dialogs.sysconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.NotificationRecipient;
import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import license.operator.misc.SizeQuotaField;
import standin.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The system configuration dialog as DSOperator.openSettings builds it, against the stand-in.
 */
class SysConfigDialogTest {

    StandIn server;
    ApiClient api;
    DSOperator op;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        api = new ApiClient("127.0.0.1", server.start(0));
        SwingUtilities.invokeAndWait(() -> {
            op = new DSOperator();
            op.client = api;
            DSOperator.instance = op;
        });
    }

    @AfterEach
    void stop() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        api.close();
        server.stop();
    }

    @Test
    void pagesShowTheSettingsAndApplyStoresTheChanges() throws Exception {
        SysConfigDialog d = open();
        assertEquals(titles("Defaults", "Notification", "SNMP", "Tools", "SOAP", "DS-Client Settings",
                "Key Management", "Web Portal"), titles(d));
        JTextField community = field(page(d, "SNMP"), 0);
        assertEquals("public", community.getText());
        assertEquals("localhost", field(page(d, "Notification"), 0).getText());

        SwingUtilities.invokeAndWait(() -> {
            community.setText("ops");
            checkBox(page(d, "SOAP"), 0).doClick();     // turns SOAP on
            checkBox(page(d, "Key Management"), 1).doClick();
        });
        edt(() -> button(d, "Apply").doClick());
        waitFor(() -> "ops".equals(server.data.snmp.community));
        assertTrue(server.data.soap.enabled);
        assertTrue(server.data.keyManagement.requireKeys);
        edt(() -> button(d, "OK").doClick());
        waitFor(() -> !d.isDisplayable());

        SysConfigDialog again = open();
        assertEquals("ops", field(page(again, "SNMP"), 0).getText());
        assertTrue(checkBox(page(again, "SOAP"), 0).isSelected());
    }

    @Test
    void noSnmpPageWithoutAnSnmpPortNoWebPortalPageWithoutFeature11() throws Exception {
        server.data.snmpPort = -1;
        server.data.properties.put("Features", new ArrayList<Integer>());
        assertEquals(titles("Defaults", "Notification", "Tools", "SOAP", "DS-Client Settings", "Key Management"),
                titles(open()));
    }

    @Test
    void defaultQuotaDialogStoresTheClientQuota() throws Exception {
        SysConfigDialog d = open();
        Container defaults = page(d, "Defaults");
        assertEquals("500 GB (protected size)", field(defaults, 0).getText());
        assertEquals("Unlimited", field(defaults, 1).getText());

        edt(() -> button(defaults, "...").doClick());
        JDialog quota = waitDialog("Set Default Quotas");
        SwingUtilities.invokeAndWait(() -> {
            SizeQuotaField client = find(quota, SizeQuotaField.class).get(1);
            client.unitCombo.setSelectedIndex(2);           // GB: the client quota is on
            find(client, JTextField.class).get(0).setText("40");
        });
        edt(() -> button(quota, "OK").doClick());
        waitFor(() -> "40 GB (protected size)".equals(field(defaults, 1).getText()));
        edt(() -> button(d, "Apply").doClick());
        waitFor(() -> server.data.defaultQuota.clientQuota == 40);
        assertEquals(2, server.data.defaultQuota.clientUnit);
        assertEquals(500, server.data.defaultQuota.customerQuota);
    }

    @Test
    void aBadRecipientIsRefusedAGoodOneGetsTheNotice() throws Exception {
        SysConfigDialog d = open();
        Container notification = page(d, "Notification");
        // the page's texts show their mnemonics, not the markers
        assertEquals("Send e-mail notifications", checkBox(notification, 0).getText());
        edt(() -> button(notification, "Notification Settings...").doClick());
        JDialog book = waitDialog("Notification Recipients");
        SwingUtilities.invokeAndWait(() -> field(book, 1).setText("ops@"));
        edt(() -> button(book, "Add").doClick());
        assertEquals("Please enter a valid e-mail address.", closeMessage());
        SwingUtilities.invokeAndWait(() -> field(book, 1).setText("ops@example.org"));
        edt(() -> button(book, "Add").doClick());
        edt(() -> button(book, "OK").doClick());
        waitFor(() -> !book.isDisplayable());
        edt(() -> button(d, "OK").doClick());
        waitFor(() -> server.data.recipients.size() == 2);
        assertEquals("ops@example.org", ((NotificationRecipient) server.data.recipients.get(1)).email);

        edt(() -> op.sendNotice());
        assertEquals("A test message was sent to operator@example.com, ops@example.org.", closeMessage());
        assertEquals(2, server.data.sentNotices.size());
    }

    @Test
    void sendNoticeReportsTheServersRefusal() throws Exception {
        server.data.notification.flags = 0;     // e-mail notification off
        edt(() -> op.sendNotice());
        assertEquals("E-mail notification is turned off.", closeMessage());
        assertTrue(server.data.sentNotices.isEmpty());
    }

    // ---- helpers ----

    SysConfigDialog open() throws Exception {
        AtomicReference<SysConfigDialog> d = new AtomicReference<SysConfigDialog>();
        SwingUtilities.invokeAndWait(() -> d.set(new SysConfigDialog(op, true, api)));
        return d.get();
    }

    static List<String> titles(String... t) {
        List<String> l = new ArrayList<String>();
        for (String s : t) {
            l.add(s);
        }
        return l;
    }

    static List<String> titles(SysConfigDialog d) {
        JTabbedPane tabs = find(d, JTabbedPane.class).get(0);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            l.add(tabs.getTitleAt(i));
        }
        return l;
    }

    static Container page(SysConfigDialog d, String title) {
        JTabbedPane tabs = find(d, JTabbedPane.class).get(0);
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    static JTextField field(Container c, int i) {
        List<JTextField> l = new ArrayList<JTextField>();
        for (JTextField f : find(c, JTextField.class)) {
            if (!(f.getParent() instanceof javax.swing.JComboBox)) {
                l.add(f);
            }
        }
        return l.get(i);
    }

    static JCheckBox checkBox(Container c, int i) {
        return find(c, JCheckBox.class).get(i);
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText()) && !(b instanceof JCheckBox)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static <T> List<T> find(Container c, Class<T> type) {
        List<T> l = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                l.add(type.cast(k));
            }
            if (k instanceof Container) {
                l.addAll(find((Container) k, type));
            }
        }
        return l;
    }

    static void edt(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static JDialog waitDialog(String title) throws InterruptedException {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found.set((JDialog) w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for the message box, returns its text and closes it. */
    static String closeMessage() throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JOptionPane> l = find((JDialog) w, JOptionPane.class);
                    if (!l.isEmpty()) {
                        pane.set(l.get(0));
                    }
                }
            }
            return pane.get() != null;
        });
        String text = String.valueOf(pane.get().getMessage());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane.get()).dispose());
        return text;
    }
}
