package ds.util;

import java.awt.Component;

/**
 * Thread, der wiederholt versucht, einer Komponente den Fokus zu geben.
 */

final class FocusRetryThread extends Thread {

  private int retryCount;

  private Component component;

  /**
   * Diese Methode versucht wiederholt, einer Komponente den Fokus zu geben.
   *
   * @param retryCount
   *          Anzahl der bisher unternommenen Versuche.
   * @param component
   *          Die Komponente, die den Fokus erhalten soll.
   */
  FocusRetryThread(int retryCount, Component component) {
    this.retryCount = retryCount;
    this.component = component;
  } // Konstruktor

  /**
   * Startet den Versuch, der Komponente den Fokus zu geben.
   */
  public final void run() {

    final int maxRetries = 20;

    boolean success = component.requestFocusInWindow();

    // Each thread tries once and, on failure, starts the next thread with the count raised by one.
    // Threads numbered 1 to 20 each try once, 50 ms apart, after the first request made on the
    // event thread.
    if (!success && retryCount < maxRetries) {
      try {
        sleep(50); // 50 ms warten
      } // try
      catch (Exception e) { // Exceptionhandling, keine Behandlung
      } // catch

      new FocusRetryThread(retryCount + 1, component).start();
    } // if

  } // run

} // FocusRetryThread
