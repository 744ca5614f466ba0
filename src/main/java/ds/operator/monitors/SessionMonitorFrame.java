package ds.operator.monitors;

import ds.api.MonitorEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.tables.monitor.DetailedMonitorTable;
import ds.operator.tables.monitor.MonitorTableBase;
import ds.pictures.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows the activity records of one running session as they arrive; Details opens the session's
 * events in the event log.
 */
public final class SessionMonitorFrame extends ConnectionMonitorFrame {

  final MonitorTableBase model = new DetailedMonitorTable();
  final JTable table = new JTable(model);
  final JButton detailsButton = new JButton();

  /** Every record received so far. */
  private final ArrayList received = new ArrayList();

  public SessionMonitorFrame(ApiClient connection, long sessionId) {
    super(connection, sessionId);
    setTitle(Messages.format("sessionmonitor.title", String.valueOf(sessionId)));
    setClosable(true);
    setIconifiable(true);
    setResizable(true);
    setFrameIcon(Icons.MONITOR);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    model.configureColumns(table);
    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(700, 250));
    detailsButton.setIcon(Icons.DETAILS);
    detailsButton.setText(Messages.get("button.details"));
    detailsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        showDetails();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(detailsButton);
    getContentPane().add(scroll, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  /** Watches another session: the frame shows its records alone, under its title. */
  public void showSession(long id) {
    switchSession(id);
    received.clear();
    handleRecords(new ArrayList());
    setTitle(Messages.format("sessionmonitor.title", String.valueOf(id)));
  }

  /**
   * Adds the new records to those received before and shows them all. The table changes the
   * entries it gets (summaries are merged into descriptions), so it gets copies each time.
   */
  protected void handleRecords(ArrayList records) {
    received.addAll(records);
    ArrayList copies = new ArrayList();
    for (int i = 0; i < received.size(); i++) {
      copies.add(copy((MonitorEntry) received.get(i)));
    }
    model.setEntries(copies);
    model.fireTableDataChanged();
  }

  private static MonitorEntry copy(MonitorEntry e) {
    MonitorEntry c = new MonitorEntry();
    c.type = e.type;
    c.subtype = e.subtype;
    c.groupId = e.groupId;
    c.sessionId = e.sessionId;
    c.fileCount = e.fileCount;
    c.blockCount = e.blockCount;
    c.name = e.name;
    c.clientName = e.clientName;
    c.description = e.description;
    c.start = e.start;
    c.startTime = e.startTime;
    return c;
  }
}
