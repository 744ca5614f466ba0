package app.operator.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** The log commands of the console as DSOperator runs them, against the stand-in. */
class LogScreensTest {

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

    @Test
    void activityLogShowsOneClientsRestoresInTheRange() throws Exception {
        Thread command = run(operator::showAudit);
        ActivityLogDialog d = showing(ActivityLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDate.setDate(day(2024, 3, 1));
            d.toDate.setDate(day(2024, 3, 31));
            d.clientRadio.doClick();
            d.accountField.setText("DSC001");
            button(d, Messages.getString("activitylog.find")).doClick();
        });
        assertEquals(2, d.logTable.getRowCount());
        for (int row = 0; row < 2; row++) {
            assertEquals("DSC001", d.logTable.getValueAt(row, 1));
        }
        assertEquals("Operator", d.logTable.getValueAt(0, 2));
        assertEquals("Client", d.logTable.getValueAt(1, 2));
        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("activitylog.close")).doClick());
        command.join(5000);
    }

    @Test
    void activityLogRefusesARangeThatEndsBeforeItStarts() throws Exception {
        Thread command = run(operator::showAudit);
        ActivityLogDialog d = showing(ActivityLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDate.setDate(day(2024, 3, 10));
            d.toDate.setDate(day(2024, 3, 1));
        });
        SwingUtilities.invokeLater(() -> button(d, Messages.getString("activitylog.find")).doClick());
        assertEquals(Messages.getString("common.warning.todate.cannot.before.fromdate"), answer("button.ok"));
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, d.logTable.getRowCount());
        SwingUtilities.invokeAndWait(d::dispose);
        command.join(5000);
    }

    @Test
    void eventLogSearchesByCategoryAndDateAndExcludesAnError() throws Exception {
        Thread command = run(operator::openLog);
        EventLogDialog d = showing(EventLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDateField.setDate(day(2024, 3, 1));
            d.toDateField.setDate(day(2024, 3, 10));
            JComboBox category = (JComboBox) label(d, Messages.getString("eventlog.category")).getLabelFor();
            category.setSelectedItem(find(category, Messages.getString("eventlog.category.database")));
            button(d, Messages.getString("button.find")).doClick();
        });
        assertEquals(4, d.eventTable.getRowCount());

        SwingUtilities.invokeLater(() -> button(d, Messages.getString("eventlog.exclude")).doClick());
        SelectErrorDialog errors = showing(SelectErrorDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(2, errors.errorTable.getRowCount());
            int row = "0X1A".equals(errors.errorTable.getValueAt(0, 1)) ? 0 : 1;
            errors.errorTable.setRowSelectionInterval(row, row);
            errors.selectButton.doClick();
            button(errors, Messages.getString("button.ok")).doClick();
        });
        waitUntilGone(errors);

        SwingUtilities.invokeAndWait(() -> button(d, Messages.getString("button.find")).doClick());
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
        EventLogDialog d = showing(EventLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.fromDateField.setDate(day(2024, 3, 1));
            d.toDateField.setDate(day(2024, 3, 31));
            button(d, Messages.getString("button.find")).doClick();
        });
        assertEquals(15, d.eventTable.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            // the event number as the table shows it (0X1A), as a double click copies it
            for (int row = 0; row < d.eventTable.getRowCount(); row++) {
                if (String.valueOf(d.eventTable.getValueAt(row, 7)).startsWith("Database lock timeout")) {
                    d.eventNoField.setText(d.eventTable.getValueAt(row, 4).toString());
                }
            }
            button(d, Messages.getString("button.find")).doClick();
        });
        assertEquals(3, d.eventTable.getRowCount());
        SwingUtilities.invokeAndWait(d::dispose);
        command.join(5000);
    }

    @Test
    void exportLogWritesTheEventsToHtml(@TempDir File dir) throws Exception {
        Thread command = run(operator::exportLog);
        JFileChooser chooser = chooser();
        SwingUtilities.invokeAndWait(() -> {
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
        SelectDirectoryDialog d = showing(SelectDirectoryDialog.class);
        SwingUtilities.invokeLater(() -> {
            assertEquals(3, d.directoryList.getModel().getSize());
            d.directoryList.setSelectedValue("update-6.3", false);
            d.selectButton.doClick();
        });
        assertEquals(Messages.format("update.started", "update-6.3"), answer("button.ok"));
        command.join(5000);
        assertEquals("update-6.3", server.data.runningUpdate);

        command = run(operator::stopUpdate);
        assertEquals(Messages.getString("update.stop.confirm"), answer("button.yes"));
        assertEquals(Messages.format("update.stopped", "update-6.3"), answer("button.ok"));
        command.join(5000);
        assertEquals("", server.data.runningUpdate);
    }

    // ---- driving the screens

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

    static java.util.Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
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

    /** The message of the option pane that is showing, answered with the button of key. */
    static String answer(String key) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                final JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class) : null;
                if (pane != null) {
                    final AtomicReference<String> message = new AtomicReference<String>();
                    SwingUtilities.invokeAndWait(() -> message.set(String.valueOf(pane.getMessage())));
                    SwingUtilities.invokeLater(() -> button(pane, Messages.getString(key)).doClick());
                    waitUntilGone(w);
                    return message.get();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    static JFileChooser chooser() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                JFileChooser c = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JFileChooser.class) : null;
                if (c != null) {
                    return c;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser shown");
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            // the mnemonic mark '^' of a text is gone from the button
            if (c instanceof AbstractButton && text.replace("^", "").equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JLabel label(Container root, String text) {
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

    static Object find(JComboBox combo, String text) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (text.equals(combo.getItemAt(i).toString())) {
                return combo.getItemAt(i);
            }
        }
        return null;
    }
}
