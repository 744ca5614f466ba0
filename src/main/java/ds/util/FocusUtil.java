package ds.util;

import java.awt.Component;

/**
 * Diese Klasse setzt den Fokus auf eine Komponente und versucht es bei
 * Misserfolg bis zu 20 Mal im Abstand von 50 Millisekunden erneut.
 */

final public class FocusUtil {

  public static void requestFocus(final Component component) {
    // The first attempt runs on the event dispatch thread. After a failure, retries run on
    // separate threads, starting at count 1.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        if (!component.requestFocusInWindow()) {
          new FocusRetryThread(1, component).start();
        } // if
      } // run
    } // Runnable
    );
  } // requestFocus

} // FocusUtil
