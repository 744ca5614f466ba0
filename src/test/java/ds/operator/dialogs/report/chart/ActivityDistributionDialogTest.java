package ds.operator.dialogs.report.chart;

import static ds.operator.Screens.button;
import static ds.operator.Screens.find;
import static ds.operator.Screens.run;
import static ds.operator.Screens.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.operator.dialogs.EventLogDialog;
import ds.chart.gantt.Lane;
import ds.chart.gantt.RowGroup;
import ds.chart.gantt.Task;
import ds.errmsg.Messages;
import ds.operator.Screens;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The activity distribution chart as the console's menu opens it, against the stand-in. */
class ActivityDistributionDialogTest extends Screens.Fixture {

    @Test
    void chartShowsTheActivitiesOfTheRangeAndSystem() throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged));
        run(() -> {
            ActivityDistributionDialog d = new ActivityDistributionDialog(operator, operator.client);
            d.setLocationRelativeTo(operator);
            d.setVisible(true);
        });
        ActivityDistributionDialog dialog = shown(ActivityDistributionDialog.class);
        System.setErr(stderr);
        // opening logs nothing (the detail table's widths fit its columns)
        assertEquals("", logged.toString());
        // "All", then "1 (primary)" and "2 (secondary)"
        assertEquals(3, dialog.activityCombo.getItemCount());
        SwingUtilities.invokeAndWait(() -> {
            dialog.fromDate.setDate(new GregorianCalendar(2024, Calendar.MARCH, 3).getTime());
            dialog.toDate.setDate(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime());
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
        assertEquals(server.data.activities.get("1").get(0).fromDate.getTime(), backup.start);
        Task restore = (Task) ((Lane) ((RowGroup) rows.get(1)).row.lanes.get(0)).tasks.get(0);
        assertEquals("DSC002 - Files " + Messages.formatString("common.errors.number", "2"), restore.label);

        // double-clicking the backup's bar opens the server event log for its time and session 101
        for (int i = 0; i < 100 && backup.width == 0; i++) {
            Thread.sleep(50); // the bar gets its bounds when the chart is painted
        }
        SwingUtilities.invokeLater(() -> dialog.ganttChart.chart.dispatchEvent(new MouseEvent(dialog.ganttChart.chart,
                MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                backup.x + backup.width / 2, backup.y + backup.height / 2, 2, false, MouseEvent.BUTTON1)));
        EventLogDialog log = shown(EventLogDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTable table = find(log, JTable.class);
            assertEquals(2, table.getRowCount());
            assertEquals("Backup of DSC001 finished", table.getValueAt(0, 7));
            assertEquals("Backup of DSC001 started", table.getValueAt(1, 7));
            assertEquals(Long.valueOf(101), table.getValueAt(1, 5));
            log.dispose();
        });
        // the click also selected the backup: the detail table names its type as the chart's row does
        SwingUtilities.invokeAndWait(() -> assertEquals(Messages.getString("activity.palette.1"), find(dialog, JTable.class).getValueAt(0, 0)));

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
}
