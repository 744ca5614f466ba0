/*
 * Watches the restore monitor's internal frame and, once it has closed, climbs from its desktop
 * pane to the enclosing DSOperator and reports the operation as cancelled, then hides the frame.
 * The pane is recorded during closing so the climb can still start after the frame stops reporting
 * one. The notification runs inside the owner's operationGuard, the same guard the monitor's
 * cancel button uses.
 */
package ds.operator.views;

import ds.operator.DSOperator;
import ds.util.UtilException;

import java.awt.Container;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

final class InternalFrameCloseHandler implements InternalFrameListener {

  private RestoreMonitorFrame owner;

  private Container closingPane;

  InternalFrameCloseHandler(RestoreMonitorFrame owner) {

    this.owner = owner;
  }

  @Override
  public final void internalFrameOpened(final InternalFrameEvent event) {

  }

  @Override
  public final void internalFrameClosing(final InternalFrameEvent event) {

    // Captured at this point because by internalFrameClosed the frame may be off the desktop, and
    // getDesktopPane may then return null.
    closingPane = owner.getDesktopPane();
  }

  @Override
  public final void internalFrameClosed(final InternalFrameEvent event) {

    try {
      /// Obtain a lock on operations.

      owner.operationGuard.enter();

      /// Propagate the message.

      Container enclosingPane = owner.getDesktopPane();
      if (enclosingPane == null) {
        enclosingPane = closingPane;
      }
      // If no ancestor is a DSOperator, nobody is notified, but the frame is still hidden below.
      while (enclosingPane != null && enclosingPane instanceof DSOperator == false) {
        enclosingPane = enclosingPane.getParent();
      }
      if (enclosingPane != null && enclosingPane instanceof DSOperator) {
        final DSOperator operator = (DSOperator) enclosingPane;
        operator.notifyCancelled();
      }

    } catch (UtilException exception) {
      // A UtilException raised while guarded or notifying is ignored, so the frame is still
      // hidden.
      ;
    } finally {

      /// Clear the lock on operations.

      owner.operationGuard.leave();
    }
    owner.setVisible(false);
  }

  @Override
  public final void internalFrameIconified(final InternalFrameEvent event) {

  }

  @Override
  public final void internalFrameDeiconified(final InternalFrameEvent event) {

  }

  @Override
  public final void internalFrameActivated(final InternalFrameEvent event) {

  }

  @Override
  public final void internalFrameDeactivated(final InternalFrameEvent event) {

  }
}
