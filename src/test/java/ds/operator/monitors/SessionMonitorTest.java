/*
 * Runs a single end-to-end test: it starts a server, connects a visible DSOperator to it on the
 * event thread, and opens the session monitor through its session-choice option pane. It checks
 * that the frame's table fills with the chosen session's records and that the server watches that
 * session. Details must open the event log with the session's start event. Choosing a second
 * session must reuse the same frame and move the watch to that session. The finally block disposes
 * the console and stops the server even when an assertion fails.
 */
package ds.operator.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.MonitorEntry;
import ds.operator.DSOperator;
import ds.operator.Screens;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.operator.dialogs.EventLogDialog;
import standin.StandIn;

class SessionMonitorTest {

    /** The session monitor shows the records of session 7001 as they arrive; Details shows its events; a switch shows another. */
    @Test
    void sessionRecordsArriveAndDetailsOpenTheEventLog() throws Exception {
        StandIn s = Screens.standIn();
        // start returns the port that connect is then given.
        int port = s.start(0);
        Screens.settings();
        // A one-element array lets the lambda passed to invokeAndWait hand back the console it
        // creates.
        DSOperator[] op = new DSOperator[1];
        SwingUtilities.invokeAndWait(() -> {
            op[0] = new DSOperator();
            op[0].setVisible(true);
            op[0].connect("127.0.0.1", port);
        });
        try {
            // invokeLater, so the modal option pane does not block the test; the pane is found by
            // polling and then answered.
            SwingUtilities.invokeLater(op[0]::openSessionMonitor);
            JOptionPane choice = Screens.waitFor(() -> Screens.optionPane(op[0]));
            assertEquals("7001  DSC001  Backup of Documents", choice.getInitialSelectionValue());
            Screens.answer(choice);

            SessionMonitorFrame frame = (SessionMonitorFrame) Screens.waitFor(() -> op[0].sessionFrame);
            assertTrue(frame.isVisible());
            // Records arrive after the frame shows, so the test polls for both rows; column 4
            // holds the description.
            Screens.waitFor(() -> frame.table.getRowCount() == 2);
            assertTrue(s.data.watchedSessions.contains(7001L));
            List<Object> descriptions = new ArrayList<Object>();
            for (int i = 0; i < frame.table.getRowCount(); i++) {
                descriptions.add(frame.table.getValueAt(i, 4));
            }
            assertTrue(descriptions.contains("Reading C:/data/report.txt"), descriptions.toString());

            SwingUtilities.invokeLater(frame.detailsButton::doClick);
            EventLogDialog log = Screens.waitFor(() -> Screens.showing(EventLogDialog.class));
            JTable events = Screens.find(log.getContentPane(), JTable.class);
            assertEquals(1, events.getRowCount());
            boolean shown = false;
            for (int c = 0; c < events.getColumnCount(); c++) {
                shown |= "Backup of Documents started".equals(events.getValueAt(0, c));
            }
            assertTrue(shown);
            SwingUtilities.invokeAndWait(log::dispose);

            // choosing a second session: the frame shows its records alone, under its title
            MonitorEntry second = new MonitorEntry();
            second.sessionId = 7002;
            second.clientName = "DSC101";
            second.description = "Reading D:/mail.pst";
            second.start = second.startTime = new Date();
            // Both lists change inside one block that holds s.data's lock, the same object the
            // server data is guarded by elsewhere.
            synchronized (s.data) {
                s.data.sessions.add(second);
                s.data.sessionRecords.add(second);
            }
            SwingUtilities.invokeLater(op[0]::openSessionMonitor);
            JOptionPane again = Screens.waitFor(() -> Screens.optionPane(op[0]));
            // Index 1 selects the second listed session, 7002.
            SwingUtilities.invokeAndWait(() -> Screens.find(again, JComboBox.class).setSelectedIndex(1));
            Screens.answer(again);
            Screens.waitFor(() -> frame.table.getRowCount() == 1 && second.description.equals(frame.table.getValueAt(0, 4)));
            assertEquals("Session 7002", frame.getTitle());
            assertTrue(!s.data.watchedSessions.contains(7001L) && op[0].sessionFrame == frame);

            SwingUtilities.invokeAndWait(frame::cancel);
            // Cancel ends the watch on the server side later, so the test polls instead of
            // asserting at once.
            Screens.waitFor(() -> !s.data.watchedSessions.contains(7002L));
        } finally {
            SwingUtilities.invokeAndWait(op[0]::dispose);
            s.stop();
        }
    }
}
