/*
 * Drives the system configuration dialog on the Swing event thread and checks its effects in
 * server.data, which the tests also change directly before opening it. Each test builds a fresh
 * dialog with open(), finds pages by tab title and text fields or check boxes by their position on
 * a page, and clicks buttons through edt so a modal dialog cannot block the test thread. It then
 * polls with waitFor until the server holds the change. The positions used by field and checkBox
 * follow the order of the components in the tree, so moving a component on a page shifts them.
 */
package ds.operator.dialogs.sysconfig;

import static ds.operator.Screens.all;
import static ds.operator.Screens.button;
import static ds.operator.Screens.message;
import static ds.operator.Screens.titled;
import static ds.operator.Screens.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.operator.DSOperator;
import ds.operator.Screens;
import license.operator.misc.SizeQuotaField;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The system configuration dialog as DSOperator.openSettings builds it, against the stand-in.
 */
class SysConfigDialogTest extends Screens.Fixture {

    /** The console's instance, its client not yet connected: the server's properties are read as the dialog connects. */
    @BeforeEach
    void instance() {
        DSOperator.instance = operator;
        client.close();
    }

    /**
     * Reads the first values, changes three settings in one step, and checks that Apply stores all
     * of them; a newly built dialog showing "ops" and SOAP on proves the stored values are loaded
     * again.
     */
    @Test
    void pagesShowTheSettingsAndApplyStoresTheChanges() throws Exception {
        SysConfigDialog d = open();
        // titles(String...) builds a List so that assertEquals compares both the eight titles and
        // their order.
        assertEquals(titles("Defaults", "Notification", "SNMP", "Tools", "SOAP", "DS-Client Settings",
                "Key Management", "Web Portal"), titles(d));
        JTextField community = field(page(d, "SNMP"), 0);
        assertEquals("public", community.getText());
        assertEquals("localhost", field(page(d, "Notification"), 0).getText());

        // All three changes finish inside one invokeAndWait, so they are in place before Apply is
        // clicked.
        SwingUtilities.invokeAndWait(() -> {
            community.setText("ops");
            checkBox(page(d, "SOAP"), 0).doClick();     // turns SOAP on
            checkBox(page(d, "Key Management"), 1).doClick();
        });
        // Apply is clicked without waiting, so the test polls for the community and only then
        // checks the other two changes.
        edt(() -> button(d, "Apply").doClick());
        waitFor(() -> "ops".equals(server.data.snmp.community));
        assertTrue(server.data.soap.enabled);
        assertTrue(server.data.keyManagement.requireKeys);
        // The first dialog must be disposed before the second opens, because the lookups search
        // the component tree.
        edt(() -> button(d, "OK").doClick());
        waitFor(() -> !d.isDisplayable());

        SysConfigDialog again = open();
        assertEquals("ops", field(page(again, "SNMP"), 0).getText());
        assertTrue(checkBox(page(again, "SOAP"), 0).isSelected());
    }

    @Test
    void noSnmpPageWithoutAnSnmpPortNoWebPortalPageWithoutFeature11() throws Exception {
        // An SNMP port of -1 and an empty Features list remove the SNMP and Web Portal tabs; the
        // other six keep their order.
        server.data.snmpPort = -1;
        server.data.properties.put("Features", new ArrayList<Integer>());
        assertEquals(titles("Defaults", "Notification", "Tools", "SOAP", "DS-Client Settings", "Key Management"),
                titles(open()));
    }

    @Test
    void defaultQuotaDialogStoresTheClientQuota() throws Exception {
        SysConfigDialog d = open();
        Container defaults = page(d, "Defaults");
        // On Defaults, field 0 shows the customer quota and field 1 the client quota, as the
        // server values checked at the end show.
        assertEquals("500 GB (protected size)", field(defaults, 0).getText());
        assertEquals("Unlimited", field(defaults, 1).getText());

        edt(() -> button(defaults, "...").doClick());
        JDialog quota = waitFor(() -> titled("Set Default Quotas"));
        SwingUtilities.invokeAndWait(() -> {
            // get(1) is the second SizeQuotaField on the quota dialog, the one that ends up as
            // clientQuota 40 with clientUnit 2.
            SizeQuotaField client = all(quota, SizeQuotaField.class).get(1);
            client.unitCombo.setSelectedIndex(2);           // GB: the client quota is on
            all(client, JTextField.class).get(0).setText("40");
        });
        edt(() -> button(quota, "OK").doClick());
        // The Defaults text changes as soon as the quota dialog closes, but only Apply sends it;
        // customerQuota stays 500.
        waitFor(() -> "40 GB (protected size)".equals(field(defaults, 1).getText()));
        edt(() -> button(d, "Apply").doClick());
        waitFor(() -> server.data.defaultQuota.clientQuota == 40);
        assertEquals(2, server.data.defaultQuota.clientUnit);
        assertEquals(500, server.data.defaultQuota.customerQuota);
    }

    @Test
    void aBadRecipientIsRefusedAGoodOneGetsTheNotice() throws Exception {
        // "ops@" is refused with a message and nothing is added. The valid address is stored on OK
        // as the second recipient, and sendNotice then names both recipients in stored order, with
        // two notices recorded.
        SysConfigDialog d = open();
        Container notification = page(d, "Notification");
        // the page's texts show their mnemonics, not the markers
        assertEquals("Send e-mail notifications", checkBox(notification, 0).getText());
        edt(() -> button(notification, "Notification Settings...").doClick());
        JDialog book = waitFor(() -> titled("Notification Recipients"));
        // Field 1 of the recipients dialog is the address entry that Add reads.
        SwingUtilities.invokeAndWait(() -> field(book, 1).setText("ops@"));
        edt(() -> button(book, "Add").doClick());
        assertEquals("Please enter a valid e-mail address.", message());
        SwingUtilities.invokeAndWait(() -> field(book, 1).setText("ops@example.org"));
        edt(() -> button(book, "Add").doClick());
        edt(() -> button(book, "OK").doClick());
        waitFor(() -> !book.isDisplayable());
        edt(() -> button(d, "OK").doClick());
        waitFor(() -> server.data.recipients.size() == 2);
        assertEquals("ops@example.org", server.data.recipients.get(1).email);

        edt(() -> operator.sendNotice());
        assertEquals("A test message was sent to operator@example.com, ops@example.org.", message());
        assertEquals(2, server.data.sentNotices.size());
    }

    /** A server with no usable notification entry (flags 0xFFFF): OK stores one, with sending off. */
    @Test
    void okStoresANotificationEntryWhereTheServerHadNone() throws Exception {
        server.data.notification.flags = 0xFFFF;
        SysConfigDialog d = open();
        edt(() -> button(d, "OK").doClick());
        waitFor(() -> server.data.notification.flags == 0);
    }

    @Test
    void sendNoticeReportsTheServersRefusal() throws Exception {
        // No dialog is opened here: sendNotice alone reads the flags, and the refusal means
        // nothing is sent.
        server.data.notification.flags = 0;     // e-mail notification off
        edt(() -> operator.sendNotice());
        assertEquals("E-mail notification is turned off.", message());
        assertTrue(server.data.sentNotices.isEmpty());
    }

    // ---- helpers ----

    SysConfigDialog open() throws Exception {
        // The AtomicReference carries the dialog out of the lambda; invokeAndWait returns only
        // after the constructor has run.
        AtomicReference<SysConfigDialog> d = new AtomicReference<SysConfigDialog>();
        SwingUtilities.invokeAndWait(() -> d.set(new SysConfigDialog(operator, true, client)));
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
        // The first JTabbedPane found holds the pages; the titles are read in tab order.
        JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            l.add(tabs.getTitleAt(i));
        }
        return l;
    }

    static Container page(SysConfigDialog d, String title) {
        JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
        // For an unknown title, indexOfTab gives -1 and getComponentAt then throws
        // IndexOutOfBoundsException.
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    static JTextField field(Container c, int i) {
        List<JTextField> l = new ArrayList<JTextField>();
        for (JTextField f : all(c, JTextField.class)) {
            // Skips the editors of editable combo boxes, so index i counts only standalone text
            // fields.
            if (!(f.getParent() instanceof javax.swing.JComboBox)) {
                l.add(f);
            }
        }
        // Throws IndexOutOfBoundsException when the container has fewer than i + 1 such fields.
        return l.get(i);
    }

    static JCheckBox checkBox(Container c, int i) {
        return all(c, JCheckBox.class).get(i);
    }

    static void edt(Runnable r) {
        // invokeLater rather than invokeAndWait, because a click that opens a modal dialog would
        // hold the test thread until that dialog closed.
        SwingUtilities.invokeLater(r);
    }
}
