/*
 * Retries a deferred focus request on the event thread by calling SwingUtils.requestFocusDeferred
 * with the upper bound raised by one. A request posted as (2,1) runs as (2,2) and then (2,3), so
 * focus is requested on the second pass.
 */
package ds.util;

import java.awt.Component;

 /**
  * used internally to defer requests for focus
  */
 
 final class DeferredFocusRunnable implements Runnable {
     private Component component;
     private int fromIndex = 0;
     private int toIndex = 0;
     DeferredFocusRunnable(Component component, int fromIndex, int toIndex) {
         this.component = component;
         this.fromIndex = fromIndex;
         this.toIndex = toIndex;
     }
     public final void run() {
         SwingUtils.requestFocusDeferred(component, fromIndex, toIndex + 1);
     }
 }
