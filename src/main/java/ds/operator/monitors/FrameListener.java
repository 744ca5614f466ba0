/*
 * Cancels the owning monitor frame's session when the user closes the internal frame.
 */
package ds.operator.monitors;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Closing the monitor frame ends its session.
 */
final class FrameListener
  extends InternalFrameAdapter {

  private ConnectionMonitorFrame owner;

  FrameListener(ConnectionMonitorFrame owner) {
    this.owner = owner;
  }

  /**
   * Runs as the frame starts closing, before it is gone.
   */
  public final void internalFrameClosing(InternalFrameEvent event) {
    owner.cancel();
  }
}
