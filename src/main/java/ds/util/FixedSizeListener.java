/*
 * Holds a component at the size it had when shown. componentShown records that size, capped to the
 * screen's maximum window bounds, and also sets it as the minimum size. Every later resize event
 * sets the recorded size back. Until the first show the size is null and resizes are left alone.
 */
package ds.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

 /**
  * maintain a completely fixed size window by restoring the size whenever it is resized.
  */
 
 final class FixedSizeListener implements ComponentListener {
     private Dimension size = null;
     private Component component = null;
         FixedSizeListener(Component component) {
         this.component = component;
         size = null;
     }
 
     public final void componentHidden(ComponentEvent e) {
     }
 
     public final void componentMoved(ComponentEvent e) {
     }
 
     public final void componentResized(ComponentEvent e) {
         // size stays null until componentShown has run once, so resizes before the first show are
         // not reverted.
         if(size != null) {
             component.setSize(size);
         }
     }
 
     public final void componentShown(ComponentEvent e) {
         size = component.getSize();
         GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
         Rectangle curMaximumBounds = gEnv.getMaximumWindowBounds();
         if(size.height > curMaximumBounds.height) size.height = curMaximumBounds.height;
         if(size.width > curMaximumBounds.width) size.width = curMaximumBounds.width;
         component.setMinimumSize(size);
     }
 }
