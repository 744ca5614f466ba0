package ds.util.dialog;

import ds.util.windows.CancelableWindow;
import ds.util.windows.DialogStack;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Ein Dialog, der aus einer beliebigen induktiven Aneinanderreihung
 * von Schritten besteht.
 */

public final class Wizard
implements
Step,
CancelableWindow {

  /**
   * Collects the cancelable pages so that cancel() closes them all together.
   */
  private final DialogStack cancelablePages = new DialogStack();

  /**
   * Der Konstruktor für Wizard.
   * @param owner The owner to set
   */
  public Wizard(DialogHost owner) {
    super();
    this.owner = owner;
  }
  private DialogHost owner;

  /**
   * pageIndex starts at 0. getTitle, getComponent, next, previous and finish need at least one
   * page, or the list access throws IndexOutOfBoundsException.
   */
  private java.util.List pages = new java.util.ArrayList(0);
  private int pageIndex = 0;

  /**
   * Combo boxes without an explicit preferred size get 3 pixels more width. Because the size is
   * then set, later calls leave them unchanged and repeated measuring does not widen them further.
   */
  private void fixComboBoxWidths(Container panel) {
    List l = Arrays.asList(panel.getComponents());
    for (Iterator i = l.iterator(); i.hasNext();) {
      Component c = (Component) i.next();
      if (c instanceof JComboBox) {
        if (! c.isPreferredSizeSet()) {
          Dimension d = c.getPreferredSize();
          d.width += 3;
          c.setPreferredSize(d);
        }
      } else {
        if (c instanceof Container) {
          fixComboBoxWidths((Container) c);
        }
      }
    }
  }

/**
 * Bestimmt die Größe des Wizards als Maximum der Größe
 * aller Seiten.
 */
  @Override
  public final Dimension getPreferredSize() {
    Dimension d = new Dimension();
      for (Iterator iter = pages.iterator(); iter.hasNext();) {
          WizardPage page = (WizardPage) iter.next();
          // Measuring also adjusts the combo box widths on every page.
          fixComboBoxWidths(page.getComponent());
          Dimension de = page.getComponent().getPreferredSize();
          d.width = Math.max(de.width, d.width);
          d.height = Math.max(de.height, d.height);
      }
      return d;
  }
  /**
   * Liefert das Thema der derzeit aktuellen Dialog-Seite.
   */
  @Override
  public final String getTitle() {
    return getPage(pageIndex).getTitle();
  }
  /**
   * Liefert die aktuelle Dialog-Seite.
   */
  @Override
  public final JComponent getComponent() {
    return getPage(pageIndex).getComponent();
  }
  /**
   * Geht eine Seite weiter, wenn die aktuelle Seite verlassen und
   * die nächste Seite aktiviert werden kann.
   */
  @Override
  public final boolean next() {
    // The current page must agree to be left first. On the last page, next() returns the page's
    // result without changing page.
    boolean succ = getPage(pageIndex).next();
    if (succ) {
      if (pageIndex+1 < pages.size() ) {
        // If the following page refuses activation, the wizard stays where it is and reports
        // failure, although the current page's next() has already run.
        if (getPage(pageIndex+1).activate()) {
          pageIndex++;
        } else {
          succ = false;
        }
      }
    }
    return succ;
  }
  /**
   * Geht eine Seite zurück.
   */
  @Override
  public final boolean previous() {
    // Same rule backwards: the current page is asked first, then the previous page must accept
    // activation.
    boolean succ = getPage(pageIndex).previous();
    if (succ) {
      if (pageIndex > 0) {
        if (getPage(pageIndex-1).activate()) {
          pageIndex--;
        } else {
          succ = false;
        }
      }
    }
    return succ;
  }
  /**
   * Wird beim Drücken von "Fertigstellen" aufgerufen.
   */
  @Override
  public final boolean finish() {
    return getPage(pageIndex).finish();
  }
  /**
   * Gibt an, ob es eine weitere Seite gibt.
   */
  @Override
  public final boolean hasNext() {
    // Only the wizard's own page count decides; the pages are not asked.
    if (pageIndex < pages.size() -1) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Gibt an, ob es eine vorige Seite gibt.
   */
  @Override
  public final boolean hasPrevious() {
    if (pageIndex > 0) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Gibt an, ob "Fertigstellen" zu sehen ist.
   */
  @Override
  public final boolean canFinish() {
    if (pageIndex == pages.size() - 1) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Liefert die n-te Seite dieses Wizards.
   * @param n uint indicates the page in question
   */
  private WizardPage getPage(int n) {
    return (WizardPage)pages.get(n);
  }
  /**
   * Fügt einen weiteren Schritt dem Wizard an.
   */
  public final void addPage(WizardPage page) {
    // Pages are always appended at the end, after being registered.
    registerPage(page);
    pages.add(pages.size(), page);
  }
  /**
   * Wird benutzt, um ein Dialog-Objekt zu schließen.
   */
  @Override
  public final void cancel() {
    this.cancelablePages.cancelAll();
  }
  /*
   * Trägt die Wizardseite page als gewöhnlichen
   * folgenden Schritt im Dialog ein.
   * @param page Seite, die eingetragen werden soll.
   */
  private void registerPage(WizardPage page) {
    // Only CancelableWindow pages are registered, and they must also be Containers. They are added
    // to the owner's childWindows only when owner and childWindows exist.
    if (page instanceof CancelableWindow) {
      if (owner != null && owner.childWindows != null)
        owner.childWindows.register((Container) page);
      this.cancelablePages.add((CancelableWindow)page);
    }
  }
}
