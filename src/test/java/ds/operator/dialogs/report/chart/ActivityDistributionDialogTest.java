package ds.operator.dialogs.report.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.operator.dialogs.EventLogDialog;
import ds.api.abstractapi.ApiClient;
import ds.chart.gantt.Lane;
import ds.chart.gantt.RowGroup;
import ds.chart.gantt.Task;
import ds.errmsg.Messages;
import ds.operator.DSOperator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The activity distribution chart as the console's menu opens it, against the stand-in. */
class ActivityDistributionDialogTest {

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
    void chartShowsTheActivitiesOfTheRangeAndSystem() throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged));
        Thread t = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    ActivityDistributionDialog d = new ActivityDistributionDialog(operator, operator.client);
                    d.setLocationRelativeTo(operator);
                    d.setVisible(true);
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        ActivityDistributionDialog d = null;
        for (int i = 0; i < 200 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof ActivityDistributionDialog && w.isShowing()) {
                    d = (ActivityDistributionDialog) w;
                }
            }
            Thread.sleep(50);
        }
        System.setErr(stderr);
        // opening logs nothing (the detail table's widths fit its columns)
        assertEquals("", logged.toString());
        final ActivityDistributionDialog dialog = d;
        // "All", then "1 (primary)" and "2 (secondary)"
        assertEquals(3, dialog.activityCombo.getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            dialog.fromDate.setDate(new GregorianCalendar(2024, 2, 3).getTime());
            dialog.toDate.setDate(new GregorianCalendar(2024, 2, 5).getTime());
            dialog.fromTimeField.setText("00:00");
            dialog.toTimeField.setText("23:59");
            dialog.activityCombo.setSelectedIndex(1);
            button(dialog, Messages.getString("button.find")).doClick();
        });
        // system 1 in March: one backup and one restore; the February backup is outside the range
        List rows = dialog.ganttChart.chart.rowList.rows;
        assertEquals(2, rows.size());
        assertEquals(Messages.getString("activity.palette.1"), ((RowGroup) rows.get(0)).name);
        Task backup = (Task) ((Lane) ((RowGroup) rows.get(0)).row.lanes.get(0)).tasks.get(0);
        assertEquals("DSC001 - Daily", backup.label);
        assertEquals(((ds.api.EventFilter) server.data.activities.get("1").get(0)).fromDate.getTime(), backup.start);
        Task restore = (Task) ((Lane) ((RowGroup) rows.get(1)).row.lanes.get(0)).tasks.get(0);
        assertEquals("DSC002 - Files " + Messages.formatString("common.errors.number", "2"), restore.label);

        // double-clicking the backup's bar opens the server event log for its time and session 101
        for (int i = 0; i < 100 && backup.width == 0; i++) {
            Thread.sleep(50); // the bar gets its bounds when the chart is painted
        }
        SwingUtilities.invokeLater(() -> dialog.ganttChart.chart.dispatchEvent(new MouseEvent(dialog.ganttChart.chart,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                backup.x + backup.width / 2, backup.y + backup.height / 2, 2, false, MouseEvent.BUTTON1)));
        EventLogDialog events = null;
        for (int i = 0; i < 200 && events == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof EventLogDialog && w.isShowing()) {
                    events = (EventLogDialog) w;
                }
            }
            Thread.sleep(50);
        }
        final EventLogDialog log = events;
        SwingUtilities.invokeAndWait(() -> {
            JTable table = table(log);
            assertEquals(2, table.getRowCount());
            assertEquals("Backup of DSC001 finished", table.getValueAt(0, 7));
            assertEquals("Backup of DSC001 started", table.getValueAt(1, 7));
            assertEquals(Long.valueOf(101), table.getValueAt(1, 5));
            log.dispose();
        });
        // the click also selected the backup: the detail table names its type as the chart's row does
        SwingUtilities.invokeAndWait(() -> assertEquals(Messages.getString("activity.palette.1"), table(dialog).getValueAt(0, 0)));

        SwingUtilities.invokeAndWait(() -> {
            dialog.activityCombo.setSelectedIndex(0);
            button(dialog, Messages.getString("button.find")).doClick();
        });
        assertEquals(3, dialog.ganttChart.chart.rowList.rows.size());

        // a customer's number (as its picker fills it in) finds the activities of its clients
        SwingUtilities.invokeAndWait(() -> {
            dialog.customerRadio.setSelected(true);
            dialog.accountField.setText("CUST01");
            button(dialog, Messages.getString("button.find")).doClick();
        });
        assertEquals(3, dialog.ganttChart.chart.rowList.rows.size());
    }

    static JTable table(Container root) {
        for (Component c : root.getComponents()) {
            JTable found = c instanceof JTable ? (JTable) c : c instanceof Container ? table((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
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
}
