/*
 * Runs on the Swing thread, shows the owner's current error text in a message dialog, then hides
 * the owner, which ends its polling.
 */
package ds.operator.monitors;

import ds.errmsg.MessageDialogs;

import javax.swing.SwingUtilities;

final class ErrorDialogTask
  implements Runnable {

  private ConnectionMonitorFrame owner;

  ErrorDialogTask(ConnectionMonitorFrame owner) {
    this.owner = owner;
  }

  public final void run() {
    MessageDialogs.showMessage(
      SwingUtilities.getWindowAncestor(owner),
      owner.resultHandle.message.error.text);
    owner.setVisible(false);
  }
}
