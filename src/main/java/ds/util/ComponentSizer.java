/*
 * Raises the heights of text fields, NumericField components and combo boxes in a dialog so they
 * are not shorter than the GTK or Nimbus look-and-feel would draw them. applyToWindow reads the
 * current look-and-feel ID and measures the preferred height of a fresh JTextField and JComboBox
 * once per look. It caches those heights in static fields and hands them to
 * enforceHeightRecursive, which walks the content pane and lifts any explicitly set preferred,
 * minimum or maximum height below them. Under any other look-and-feel the dialog is left
 * unchanged.
 */
package ds.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;

import widgets.beans.NumericField;
import ds.util.windows.BaseDialog;

public final class ComponentSizer {
    
    /**
     * Cached heights per look-and-feel; zero means not yet measured, so each one is measured on
     * the first call under that look and reused afterwards.
     */
    private static int gtkTextHeight      = 0;
    private static int nimbusTextHeight   = 0;
    private static int gtkComboHeight     = 0;
    private static int nimbusComboHeight  = 0;

    
    public static void applyToWindow(BaseDialog window) {
    

        Container root = window.getContentPane();
        
        boolean isGtk    = false;
        boolean isNimbus = false;

        isGtk    = UIManager.getLookAndFeel().getID().equals("GTK");
        isNimbus = UIManager.getLookAndFeel().getID().equals("Nimbus");

        // At most one flag can be true, since the same ID is compared with two different strings,
        // so only one of the branches below runs.
        if(isGtk || isNimbus) {
            Dimension d = null;
            JTextField t = null;
            JComboBox  cb = null;
            int textHeight = 0;
            int comboHeight = 0;
            
            if(isGtk) {
                // The assignment inside the condition runs only while the cache is zero; if the
                // fresh field also reports a height of zero, 27 is stored instead, so the cache
                // never stays zero after this line.
                if(gtkTextHeight == 0 && ((gtkTextHeight = (d = ( t = new JTextField() ).getPreferredSize()).height) == 0)) {
                    gtkTextHeight = 27;
                }
                
                if(gtkComboHeight == 0 && ((gtkComboHeight = (d = ( cb = new JComboBox() ).getPreferredSize()).height) == 0)) {
                    gtkComboHeight = 27;
                }
                
                textHeight = gtkTextHeight;
                comboHeight = gtkComboHeight;
            }
            
            if(isNimbus) {
                if(nimbusTextHeight == 0 && ((nimbusTextHeight = (d = ( t = new JTextField() ).getPreferredSize()).height) == 0)) {
                    nimbusTextHeight = 27;
                }
                
                if(nimbusComboHeight == 0 && ((nimbusComboHeight = (d = ( cb = new JComboBox() ).getPreferredSize()).height) == 0)) {
                    nimbusComboHeight = 27;
                }
                
                textHeight = nimbusTextHeight;
                comboHeight = nimbusComboHeight;
            }

            enforceHeightRecursive(root, textHeight, comboHeight);
        }
    
    }
    
    /**
     * Only sizes that were set explicitly are changed, and only upward: a preferred size of 120x20
     * with 27 to enforce becomes 120x27, keeping the width, while 120x30 is left as it is.
     */
    private static void enforceHeightOnField(JTextField t, int val_to_enforce) {
        Dimension d;
        
        if(t.isPreferredSizeSet() && (d = t.getPreferredSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setPreferredSize(d);
        }
        
        if(t.isMinimumSizeSet() && (d = t.getMinimumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMinimumSize(d);
        }
        
        if(t.isMaximumSizeSet() && (d = t.getMaximumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMaximumSize(d);
        }
    }
    
    /**
     * Same rule as enforceHeightOnField, applied to NumericField with the text height.
     */
    private static void enforceHeightOnComponent(NumericField t, int val_to_enforce) {
        Dimension d;
        
        if(t.isPreferredSizeSet() && (d = t.getPreferredSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setPreferredSize(d);
        }
        
        if(t.isMinimumSizeSet() && (d = t.getMinimumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMinimumSize(d);
        }
        
        if(t.isMaximumSizeSet() && (d = t.getMaximumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMaximumSize(d);
        }
    }
    
    private static void enforceHeightOnCombo(JComboBox t, int val_to_enforce) {
        Dimension d;
        
        if(t.isPreferredSizeSet() && (d = t.getPreferredSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setPreferredSize(d);
        }
        
        if(t.isMinimumSizeSet() && (d = t.getMinimumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMinimumSize(d);
        }
        
        if(t.isMaximumSizeSet() && (d = t.getMaximumSize()).height < val_to_enforce) {
            d.height = val_to_enforce;
            t.setMaximumSize(d);
        }
    }
    
    /**
     * Walks every child of c; the three handled kinds are resized but not descended into, and any
     * other Container is searched recursively so fields nested in panels are reached.
     */
    private static void enforceHeightRecursive(Container c, int field_height, int combo_height) {
        for(int i = 0; i < c.getComponentCount(); i++) {
            Component tmp;
            // These tests must come before the Container test, because JTextField and JComboBox
            // are themselves Containers and would otherwise only be recursed into.
            if((tmp = c.getComponent(i)) instanceof JTextField) {
                enforceHeightOnField((JTextField)tmp, field_height);
            } else if(tmp instanceof NumericField) {
                enforceHeightOnComponent((NumericField)tmp, field_height);
            } else if(tmp instanceof JComboBox) {
                enforceHeightOnCombo((JComboBox)tmp, combo_height);
            } else if(tmp instanceof Container) {
                enforceHeightRecursive((Container)tmp, field_height, combo_height);
            }
        }
    }
}
