/*
 * Drives ScheduleEditDialog for report definitions 1 and 2 and reads what the host dialog's OK
 * stored in server.data. open builds the host on the event thread. Buttons are clicked through
 * click, which returns at once so modal dialogs can open, and the opened dialog is then found by
 * polling: entryDialog for a schedule entry, shown for other dialog types. Swing state is read
 * during polling through onEdt, and the helpers that walk server.data hold its lock. Schedules are
 * looked up by report type and time prefix, targets by optionId, and validation links by
 * definition id.
 */
package ds.operator.schedule;

import static ds.operator.Screens.button;
import static ds.operator.Screens.find;
import static ds.operator.Screens.message;
import static ds.operator.Screens.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.operator.dialogs.ClientSelectDialog2;
import ds.api.ReportDefinition;
import ds.api.ReportOptions;
import ds.api.ReportTarget;
import ds.api.ScheduleClientLink;
import ds.api.ScheduleListMessage;
import ds.errmsg.Messages;
import ds.operator.Screens;
import ds.operator.schedule.model.ScheduleModel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The report schedules as DSOperator opens them: ScheduleEditDialog for a stored report definition,
 * driven through its pages against the stand-in.
 */
class ScheduleEditDialogTest extends Screens.Fixture {

    ScheduleEditDialog open(long id) throws Exception {
        // Only the id is set; the pages fill from what the dialog loads through client for that
        // id.
        final ReportDefinition def = new ReportDefinition();
        def.id = id;
        return onEdt(() -> new ScheduleEditDialog((Frame) null, client, def));
    }

    /**
     * A new e-mail entry at 09:15 ends with result 1, is stored with report type 6 under
     * definition 1, and a reopened dialog shows it as a second row.
     */
    @Test
    void emailScheduleAddedIsStoredAndShownOnReopen() throws Exception {
        ScheduleEditDialog host = open(1);
        assertEquals(1, table(host.emailPage).getRowCount());
        click(button(host.emailPage, Messages.getString("button.add.d")));
        ScheduleEditDialog entry = entryDialog();
        onEdt(() -> { entry.entryPage.timeField.field.setText("09:15"); return null; });
        click(button(entry, Messages.getString("button.ok")));
        // The entry's result is read only after the entry has gone from view.
        waitFor(() -> !entry.isVisible());
        assertEquals(1, entry.result);
        click(button(host, Messages.getString("button.ok")));
        waitFor(() -> !host.isDisplayable());
        assertEquals(1, stored(6, "09:15").reportId);

        ScheduleEditDialog again = open(1);
        JTable table = table(again.emailPage);
        assertEquals(2, table.getRowCount());
        // column joins all rows, so contains finds the time in any row, including a stored form
        // such as "09:15:00".
        assertTrue(column(table, 1).contains("09:15"));
    }

    /**
     * Changes the first e-mail row from 08:00:00 to 10:30; the changed schedule keeps optionId 1
     * and its CUST01 target. Deleting it in a reopened dialog and pressing OK removes both the
     * schedule and its targets.
     */
    @Test
    void emailScheduleEditedAndDeleted() throws Exception {
        ScheduleEditDialog host = open(1);
        JTable table = table(host.emailPage);
        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        click(button(host.emailPage, Messages.getString("button.edit")));
        ScheduleEditDialog entry = entryDialog();
        assertEquals("08:00:00", entry.entryPage.timeField.field.getText());
        onEdt(() -> { entry.entryPage.timeField.field.setText("10:30"); return null; });
        click(button(entry, Messages.getString("button.ok")));
        click(button(host, Messages.getString("button.ok")));
        waitFor(() -> !host.isDisplayable());
        assertEquals(1, stored(6, "10:30").optionId);
        // the targets stay with the changed schedule
        assertEquals("CUST01", targets(1).get(0).accountNo);

        ScheduleEditDialog again = open(1);
        JTable t2 = table(again.emailPage);
        onEdt(() -> { t2.setRowSelectionInterval(0, 0); return null; });
        // The delete takes effect only with the host's OK below.
        click(button(again.emailPage, Messages.getString("schedule.details.button.delete")));
        click(button(again, Messages.getString("button.ok")));
        waitFor(() -> !again.isDisplayable());
        assertEquals(null, stored(6, "10:30"));
        assertTrue(targets(1).isEmpty());
    }

    /**
     * A disk entry at 07:00 set to client targets with two picked clients is stored with mode 2
     * and two targets in the picker's row order.
     */
    @Test
    void diskScheduleIsStoredWithItsClientTargets() throws Exception {
        ScheduleEditDialog host = open(2);
        click(button(host.diskPage, Messages.getString("button.add.d")));
        ScheduleEditDialog entry = entryDialog();
        onEdt(() -> { entry.entryPage.timeField.field.setText("07:00"); return null; });
        click(button(entry, Messages.getString("BackupSetReportSelect.radio.dsclient")));
        pickFirstTwoClients(entry);
        click(button(entry, Messages.getString("button.ok")));
        waitFor(() -> !entry.isVisible());
        click(button(host, Messages.getString("button.ok")));
        waitFor(() -> !host.isDisplayable());
        ReportOptions row = stored(9, "07:00");
        assertEquals(2, row.mode);
        // The targets are found through the new row's own optionId.
        List<ReportTarget> targets = targets(row.optionId);
        assertEquals(2, targets.size());
        assertEquals("DSC001", targets.get(0).clientNo);
        assertEquals("DSC002", targets.get(1).clientNo);
    }

    /**
     * The host's column 3 shows the newly picked clients, comma-joined, as soon as the entry
     * closes and before any host OK.
     */
    @Test
    void diskScheduleEditShowsTheNewTargets() throws Exception {
        ScheduleEditDialog host = open(2);
        JTable table = table(host.diskPage);
        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        click(button(host.diskPage, Messages.getString("button.edit")));
        ScheduleEditDialog entry = entryDialog();
        String chosen = pickFirstTwoClients(entry);
        click(button(entry, Messages.getString("button.ok")));
        waitFor(() -> !entry.isVisible());
        assertEquals(chosen, table.getValueAt(0, 3));
    }

    /**
     * Links "Nightly backup" to definition 1, sets its clients to rows 0 and 1 (ids 11 and 12),
     * then in a reopened dialog to row 1 alone; links follow each OK.
     */
    @Test
    void validationScheduleLinkedToTwoClientsThenOne() throws Exception {
        ScheduleEditDialog host = open(1);
        click(button(host.validationPage, Messages.getString("button.add.d")));
        JDialog entries = shown(app.operator.schedule.panel.ScheduleEntryDialog.class);
        JTable list = table(entries);
        assertEquals(2, list.getRowCount()); // entry 3 cannot be linked per client
        // rowOf finds the entry by its text, so the list order does not matter; a missing entry
        // gives -1, and setRowSelectionInterval then throws IllegalArgumentException.
        onEdt(() -> { list.setRowSelectionInterval(rowOf(list, "Nightly backup"), rowOf(list, "Nightly backup")); return null; });
        click(button(entries, Messages.getString("button.select")));
        setClients(host, 0, 1);
        click(button(host, Messages.getString("button.ok")));
        waitFor(() -> links(1).size() == 2);
        assertEquals(11, links(1).get(0).clientId);
        assertEquals(12, links(1).get(1).clientId);

        ScheduleEditDialog again = open(1);
        setClients(again, 1);
        click(button(again, Messages.getString("button.ok")));
        waitFor(() -> links(1).size() == 1);
        assertEquals(12, links(1).get(0).clientId);
    }

    /**
     * An entry already validated by another report makes OK show a message naming the entry and
     * that report; the page stays modified and nothing is linked for definition 1.
     */
    @Test
    void validationRefusesAnEntryAnotherReportValidates() throws Exception {
        ScheduleEditDialog host = open(1);
        click(button(host.validationPage, Messages.getString("button.add.d")));
        JDialog entries = shown(app.operator.schedule.panel.ScheduleEntryDialog.class);
        JTable list = table(entries);
        onEdt(() -> { int r = rowOf(list, "Weekly full backup"); list.setRowSelectionInterval(r, r); return null; });
        click(button(entries, Messages.getString("button.select")));
        click(button(host, Messages.getString("button.ok")));
        String message = message();
        assertTrue(message.contains("Weekly full backup") && message.contains("Storage usage report"), message);
        assertTrue(host.validationPage.isModified());
        assertFalse(server.data.scheduleLinks.containsKey(1L));
    }

    /**
     * An empty time is refused with a message on OK: the entry stays open with result 0, and
     * Cancel leaves the host's single row.
     */
    @Test
    void scheduleWithoutTimeIsRefused() throws Exception {
        ScheduleEditDialog host = open(1);
        click(button(host.emailPage, Messages.getString("button.add.d")));
        ScheduleEditDialog entry = entryDialog();
        onEdt(() -> { entry.entryPage.timeField.field.setText(""); return null; });
        click(button(entry, Messages.getString("button.ok")));
        assertEquals(Messages.getString("schedule.enter.time"), message());
        assertTrue(entry.isVisible());
        assertEquals(0, entry.result);
        click(button(entry, Messages.getString("button.cancel")));
        waitFor(() -> !entry.isVisible());
        assertEquals(1, table(host.emailPage).getRowCount());
    }

    @Test
    void scheduleListIsExportedToHtml() throws Exception {
        // The list is loaded with client.send and LOAD, without any dialog, then exported to a
        // temporary file that is deleted before the checks.
        ScheduleListMessage list = new ScheduleListMessage();
        client.send(list, ScheduleListMessage.LOAD);
        ScheduleModel model = new ScheduleModel();
        model.setItems(list.entries);
        File file = File.createTempFile("schedules", ".html");
        model.exportHtml(file, Messages.getString("schedule.export.title"));
        String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        assertTrue(html.contains("<title>" + Messages.getString("schedule.export.title")), html);
        assertTrue(html.contains("Nightly backup") && html.contains("22:00:00") && html.contains("Monthly archive"), html);
    }

    // ---- helpers

    /** Opens the validation page's edit for the only linked row and picks the clients of the given rows. */
    void setClients(ScheduleEditDialog host, int... clientRows) throws Exception {
        JTable linked = table(host.validationPage);
        // The linked table may fill after the dialog opens, so the test polls until it has its
        // single row.
        waitFor(() -> linked.getRowCount() == 1);
        onEdt(() -> { linked.setRowSelectionInterval(0, 0); return null; });
        click(button(host.validationPage, Messages.getString("button.edit")));
        JDialog set = shown(app.operator.schedule.panel.ScheduleSetDialog.class);
        AbstractButton all = button(set, Messages.getString("schedule.validation.backup.all.label"));
        // Clicking the all-clients toggle only when it is selected leaves it off whatever state it
        // opened in.
        if (all.isSelected()) {
            click(all);
        }
        JTable clients = table(set);
        onEdt(() -> {
            // The selection is cleared first, because addRowSelectionInterval adds rows rather
            // than replacing them; only clientRows end up selected.
            clients.clearSelection();
            for (int r : clientRows) {
                clients.addRowSelectionInterval(r, r);
            }
            return null;
        });
        click(button(set, Messages.getString("button.select")));
        waitFor(() -> !set.isVisible());
    }

    /** Picks the first two clients through the entry's "..." button; returns their numbers as the table joins them. */
    String pickFirstTwoClients(ScheduleEditDialog entry) throws Exception {
        click(button(entry, "..."));
        ClientSelectDialog2 picker = shown(ClientSelectDialog2.class);
        JTable clients = table(picker);
        // Selects rows 0 and 1 together in one interval.
        onEdt(() -> { clients.setRowSelectionInterval(0, 1); return null; });
        click(button(picker, Messages.getString("button.select")));
        waitFor(() -> !picker.isVisible());
        // Read after the picker closes; the two first-column values, comma-joined, match what the
        // disk table shows.
        return clients.getValueAt(0, 0) + "," + clients.getValueAt(1, 0);
    }

    /**
     * Returns the first schedule of that type whose time starts with time, so "07:00" matches
     * "07:00:00"; null when none matches.
     */
    ReportOptions stored(long type, String time) {
        synchronized (server.data) {
            for (ReportOptions o : server.data.reportSchedules) {
                if (o.reportType == type && o.time.startsWith(time)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Copies the matching targets in stored order into a new list, so callers use it after the
     * lock is released.
     */
    List<ReportTarget> targets(long optionId) {
        List<ReportTarget> list = new ArrayList<ReportTarget>();
        synchronized (server.data) {
            for (ReportTarget t : server.data.reportTargets) {
                if (t.optionId == optionId) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    List<ScheduleClientLink> links(long scheduleId) {
        synchronized (server.data) {
            List<ScheduleClientLink> l = server.data.scheduleLinks.get(scheduleId);
            // Returns a copy, or an empty list when nothing is linked, so size() can be polled
            // safely in either case.
            return l == null ? new ArrayList<ScheduleClientLink>() : new ArrayList<ScheduleClientLink>(l);
        }
    }

    /**
     * Scans rows from the top and returns the first row that has a cell equal to text; returns -1
     * when no cell matches.
     */
    static int rowOf(JTable table, String text) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (text.equals(table.getValueAt(r, c))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /**
     * Each value is followed by ";", and a null cell shows as "null".
     */
    static String column(JTable table, int c) {
        String s = "";
        for (int r = 0; r < table.getRowCount(); r++) {
            s += table.getValueAt(r, c) + ";";
        }
        return s;
    }

    static ScheduleEditDialog entryDialog() throws Exception {
        return Screens.waitFor(ScheduleEditDialogTest::visibleEntry);
    }

    static ScheduleEditDialog visibleEntry() {
        for (Window w : Window.getWindows()) {
            // Only a visible ScheduleEditDialog with an entryPage is returned, so a host dialog
            // without one is passed over; null when none is found.
            if (w instanceof ScheduleEditDialog && w.isVisible() && ((ScheduleEditDialog) w).entryPage != null) {
                return (ScheduleEditDialog) w;
            }
        }
        return null;
    }

    static JTable table(Container c) {
        return find(c, JTable.class);
    }

    /** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Runs job on the event thread and waits for it. Any Exception it throws, runtime ones
     * included, is kept in err and rethrown here; otherwise its result is returned through out.
     */
    static <T> T onEdt(Callable<T> job) throws Exception {
        final Object[] out = new Object[1];
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = job.call();
            } catch (Exception ex) {
                err[0] = ex;
            }
        });
        if (err[0] != null) {
            throw err[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) out[0];
        return t;
    }

    /** Waits for the condition, read on the event thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll runs the condition on the event thread through onEdt, so Swing state is never
        // read from the test thread.
        Screens.waitFor(() -> onEdt(condition));
    }
}
