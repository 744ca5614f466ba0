/*
 * Makes a component's size at the moment it is shown its minimum size, so it can be enlarged later
 * but not shrunk below that. Each dimension is first capped at the screen's maximum window bounds.
 * Hidden, moved and resized events do nothing.
 */
package ds.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

 /**
  * provide cheap one-way resize.
  */
 
 
 final class ClampedMinimumSizeListener implements ComponentListener {
     private Dimension size = null;
     private Component component = null;
 
     ClampedMinimumSizeListener(Component component) {
         this.component = component;
         size = null;
     }
     public final void componentHidden(ComponentEvent e) {
     }
 
     public final void componentMoved(ComponentEvent e) {
     }
 
 
     public final void componentResized(ComponentEvent e) { }
 
     public final void componentShown(ComponentEvent e) {
         size = component.getSize();
         GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
         Rectangle curMaximumBounds = gEnv.getMaximumWindowBounds();
         // The cap keeps the minimum inside the usable screen. For example, a 2000x900 component
         // on 1920x1040 bounds gets a 1920x900 minimum.
         if(size.height > curMaximumBounds.height) size.height = curMaximumBounds.height;
         if(size.width > curMaximumBounds.width) size.width = curMaximumBounds.width;
         component.setMinimumSize(size);
     }
 }
