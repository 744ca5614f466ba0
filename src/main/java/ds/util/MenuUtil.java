package ds.util;

import ds.operator.DSOperator;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Optimiert die Ansichten von Menüs. Die wichtigste Aktion ist das Verstecken
 * von überflüssigen Trennzeilen.
 */

public final class MenuUtil {

  /**
   * Diese Methode erwartet ein Menü, dessen Menü-Items beliebig ein- oder
   * ausgeblendet sein können. Sie arbeitet nun ein Menü durch und versteckt
   * überflüssige Trennlinien.
   *
   * @param menu
   *          Das zu überarbeitende Menü.
   */
  public static void hideRedundantSeparators(JMenu menu) {

    int i;

    // Zunächst alle Separator auf visible setzen:
    for (i = menu.getMenuComponentCount() - 1; i >= 0; i--) {
      Component c = menu.getMenuComponent(i);
      if (c instanceof JSeparator)
        c.setVisible(true);
    } // for

    // Anschließend alle überflüssigen Separatoren
    // vom Ende her ausblenden.
    // Eine Trennlinie ist überflüssig, wenn ihr bis zur
    // nächsten Trennlinie oder bis zum Ende keine
    // sichtbare Komponente folgt.
    boolean last = true;
    // Walking backwards, last stays true until a visible item is seen. A separator with no visible
    // item after it, up to the next separator or the end, is hidden, and only one separator of a
    // run is kept.
    for (i = menu.getMenuComponentCount() - 1; i >= 0; i--) {
      Component c = menu.getMenuComponent(i);
      if (c instanceof JSeparator) {
        if (last)
          c.setVisible(false);
        else
          last = true;
      } // if
      else {
        if (c.isVisible())
          last = false;
      } // else
    } // for

    // Selbiges nochmal vom Anfang her
    last = true;
    // The forward pass hides separators before the first visible item. Hidden separators do not
    // reset last, so for S1, A, S2, S3, B only S3 stays visible.
    for (i = 0; i < menu.getMenuComponentCount(); i++) {
      Component c = menu.getMenuComponent(i);
      if (c instanceof JSeparator) {
        if (last)
          c.setVisible(false);
        else {
          if (c.isVisible())
            last = true;
        } // else
      } // if
      else {
        if (c.isVisible())
          last = false;
      } // else
    } // for

  } // hideRedundantSeparators

  /**
   * Separators and other non-item components keep their visibility.
   */
  public static void hideMenuItems(JMenu menu, boolean shouldHide) {

    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
      Component c = menu.getMenuComponent(i);
      if (c instanceof JMenuItem) {
        c.setVisible(!shouldHide);
      } // if
    } // for

  } // hideMenuItems

  /**
   * Legt fest, welche der Menüs in einem JMenu-Objekt aktiv sind.
   *
   * @param operation
   *          Operation, die das Recht für
   *          einen Menüpunkt abfragt.
   */
  public static void setMenuItemsEnabled(DSOperator operation, JMenu menu, boolean isEnabled) {
    for (int i = 0; i < menu.getMenuComponentCount(); i++) {
      Component c = menu.getMenuComponent(i);
      if (c instanceof JMenuItem) {
        JMenuItem item = (JMenuItem) c;
        // An item is enabled only if isEnabled is set and the operation allows that item.
        c.setEnabled(isEnabled && operation.isAllowed(item));
      } // if
    } // for
  } // setMenuItemsEnabled

} // MenuUtil
