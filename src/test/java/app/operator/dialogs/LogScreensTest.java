/*
 * Runs the console's log and update commands through DSOperator on their own threads and answers
 * their dialogs from the test thread. run hands back the command's thread, and shown, chooser and
 * answer wait for the window that the command opens. Controls are then set and clicked inside
 * invokeAndWait. A click that opens a modal window is queued with invokeLater so the event thread
 * stays free while the test waits. Each test ends by closing the dialog and joining the command
 * thread, and checks the dialog tables, an exported file or the server's data.
 */
package app.operator.dialogs;

import static ds.operator.Screens.answer;
import static ds.operator.Screens.button;
import static ds.operator.Screens.chooser;
import static ds.operator.Screens.run;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.waitUntilGone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.Screens;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The log commands of the console as DSOperator runs them, against the stand-in. */
class LogScreensTest extends Screens.Fixture {

    @Test
    void activityLogShowsOneClientsRestoresInTheRange() throws Exception {
        Thread command = run(operator::showAudit);
        ActivityLogDialog d = shown(ActivityLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDate.setDate(day(2024, 3, 1));
            d.toDate.setDate(day(2024, 3, 31));
            d.clientRadio.doClick();
            // Restricts the search to the one client number typed in the account field.
            d.accountField.setText("DSC001");
            button(d, Messages.getString("activitylog.find")).doClick();
        });
        // Two restores of that client fall in the range. Column 1 is the client and column 2 shows
        // who started each restore: first the operator, then the client.
        assertEquals(2, d.logTable.getRowCount());
        for (int row = 0; row < 2; row++) {
            assertEquals("DSC001", d.logTable.getValueAt(row, 1));
        }
        assertEquals("Operator", d.logTable.getValueAt(0, 2));
        assertEquals("Client", d.logTable.getValueAt(1, 2));
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("activitylog.close")).doClick());
        // The join is bounded at five seconds, and its outcome is not checked.
        command.join(5000);
    }

    @Test
    void activityLogRefusesARangeThatEndsBeforeItStarts() throws Exception {
        Thread command = run(operator::showAudit);
        ActivityLogDialog d = shown(ActivityLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDate.setDate(day(2024, 3, 10));
            d.toDate.setDate(day(2024, 3, 1));
        });
        // The find click opens a modal warning, so it is queued; answer presses OK on that
        // warning, and its text must be the from/to date warning.
        SwingUtilities.invokeLater(() -> button(d, Messages.getString("activitylog.find")).doClick());
        assertEquals(Messages.getString("common.warning.todate.cannot.before.fromdate"), answer("button.ok"));
        // An empty task drains the event queue so that the find handler has finished before the
        // table is read; no rows means no search ran.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, d.logTable.getRowCount());
        SwingUtilities.invokeAndWait(d::dispose);
        command.join(5000);
    }

    @Test
    void eventLogSearchesByCategoryAndDateAndExcludesAnError() throws Exception {
        Thread command = run(operator::openLog);
        EventLogDialog d = shown(EventLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDateField.setDate(day(2024, 3, 1));
            d.toDateField.setDate(day(2024, 3, 10));
            // The category combo box is reached through the label it was attached to with
            // setLabelFor.
            JComboBox category = (JComboBox) label(d, Messages.getString("eventlog.category")).getLabelFor();
            // Items are matched by their shown text, since they may be objects rather than
            // strings.
            category.setSelectedItem(item(category, Messages.getString("eventlog.category.database")));
            button(d, Messages.getString("button.find")).doClick();
        });
        // Four events of that category fall in the range.
        assertEquals(4, d.eventTable.getRowCount());

        SwingUtilities.invokeLater(() -> button(d, Messages.getString("eventlog.exclude")).doClick());
        SelectErrorDialog errors = shown(SelectErrorDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(2, errors.errorTable.getRowCount());
            // Picks whichever of the two rows carries code 0X1A in column 1.
            int row = "0X1A".equals(errors.errorTable.getValueAt(0, 1)) ? 0 : 1;
            errors.errorTable.setRowSelectionInterval(row, row);
            errors.selectButton.doClick();
            button(errors, Messages.getString("button.ok")).doClick();
        });
        // Waits for the error dialog to close before searching again.
        waitUntilGone(errors);

        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.find")).doClick());
        // Two of the four events had that code, so two remain, and column 4 of neither shows it.
        assertEquals(2, d.eventTable.getRowCount());
        for (int row = 0; row < 2; row++) {
            assertTrue(!"0X1A".equals(d.eventTable.getValueAt(row, 4)));
        }
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.close")).doClick());
        command.join(5000);
    }

    @Test
    void eventNumberShownInTheTableFindsItsEvents() throws Exception {
        Thread command = run(operator::openLog);
        EventLogDialog d = shown(EventLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDateField.setDate(day(2024, 3, 1));
            d.toDateField.setDate(day(2024, 3, 31));
            button(d, Messages.getString("button.find")).doClick();
        });
        assertEquals(15, d.eventTable.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            // the event number as the table shows it (0X1A), as a double click copies it
            for (int row = 0; row < d.eventTable.getRowCount(); row++) {
                // Column 7 holds the message and column 4 the event number in the table's own
                // format; if several rows match, the last one's number is used.
                if (String.valueOf(d.eventTable.getValueAt(row, 7)).startsWith("Database lock timeout")) {
                    d.eventNoField.setText(d.eventTable.getValueAt(row, 4).toString());
                }
            }
            button(d, Messages.getString("button.find")).doClick();
        });
        // Searching by that number finds three events.
        assertEquals(3, d.eventTable.getRowCount());
        SwingUtilities.invokeAndWait(d::dispose);
        command.join(5000);
    }

    @Test
    void exportLogWritesTheEventsToHtml(@TempDir File dir) throws Exception {
        Thread command = run(operator::exportLog);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(() -> {
            // The name is given without an extension, yet the file read back is events.html, so
            // the command adds the extension.
            chooser.setSelectedFile(new File(dir, "events"));
            chooser.approveSelection();
        });
        command.join(5000);
        String html = new String(Files.readAllBytes(new File(dir, "events.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("Server started"));
        assertTrue(html.contains("Socket closed by peer"));
        assertTrue(html.contains("Database lock timeout on table clients"));
        assertTrue(html.contains("0X1A"));
    }

    @Test
    void updateStartsFromThePickedFolderAndStops() throws Exception {
        // off the event thread, as OperatorCommandTask runs it
        Thread command = new Thread(operator::startUpdate);
        command.start();
        SelectDirectoryDialog d = shown(SelectDirectoryDialog.class);
        // Queued rather than waited for, so that the test thread is free to answer the message box
        // that the selection leads to.
        SwingUtilities.invokeLater(() -> {
            assertEquals(3, d.directoryList.getModel().getSize());
            d.directoryList.setSelectedValue("update-6.3", false);
            d.selectButton.doClick();
        });
        assertEquals(Messages.format("update.started", "update-6.3"), answer("button.ok"));
        command.join(5000);
        // The server's runningUpdate confirms that the update was started with the picked folder.
        assertEquals("update-6.3", server.data.runningUpdate);

        command = run(operator::stopUpdate);
        // Stopping first asks for confirmation and then reports the stopped update; afterwards the
        // server's runningUpdate is an empty string.
        assertEquals(Messages.getString("update.stop.confirm"), answer("button.yes"));
        assertEquals(Messages.format("update.stopped", "update-6.3"), answer("button.ok"));
        command.join(5000);
        assertEquals("", server.data.runningUpdate);
    }

    // ---- driving the screens

    static java.util.Date day(int year, int month, int day) {
        // GregorianCalendar months start at 0, so month 3 becomes index 2; the time is midnight in
        // the default time zone.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    static JLabel label(Container root, String text) {
        // Depth-first search of the component tree: the first label with exactly this text wins,
        // and null means none was found.
        for (Component c : root.getComponents()) {
            if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
                return (JLabel) c;
            }
            if (c instanceof Container) {
                JLabel found = label((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object item(JComboBox combo, String text) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (text.equals(combo.getItemAt(i).toString())) {
                return combo.getItemAt(i);
            }
        }
        // Returns null when no item's text matches.
        return null;
    }
}
