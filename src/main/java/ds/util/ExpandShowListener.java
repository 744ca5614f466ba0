/*
 * Makes the given component visible just before a tree node expands. CollapseHideListener hides it
 * again after the expansion, and will-collapse events are ignored.
 */
package ds.util;

import java.awt.Component;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;

 final class ExpandShowListener implements TreeWillExpandListener {
     private Component component;
     ExpandShowListener(Component component) {
         this.component = component;
     }
 
     public final void treeWillCollapse(TreeExpansionEvent e) {
     }
 
     public final void treeWillExpand(TreeExpansionEvent e) {
         component.setVisible(true);
     }
 }
