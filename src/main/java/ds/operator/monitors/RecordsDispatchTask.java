package ds.operator.monitors;

import java.util.ArrayList;

/**
 * Hands a batch of monitor records to the frame on the event thread.
 */
final class RecordsDispatchTask
  implements Runnable {

  private ConnectionMonitorFrame owner;
  private ArrayList records;

  RecordsDispatchTask(ConnectionMonitorFrame owner, ArrayList records) {
    this.owner = owner;
    this.records = records;
  }

  public final void run() {
    owner.handleRecords(records);
  }
}
