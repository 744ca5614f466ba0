/*
 * Hides the given component once a tree node has finished expanding; collapse events do nothing.
 * It works in a pair with ExpandShowListener.
 */
package ds.util;

import java.awt.Component;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

 final class CollapseHideListener implements TreeExpansionListener {
     private Component component;
     CollapseHideListener(Component c) {
         component = c;
     }
     public final void treeCollapsed(TreeExpansionEvent e) {
     }
 
     public final void treeExpanded(TreeExpansionEvent e) {
         component.setVisible(false);
     }
 }
