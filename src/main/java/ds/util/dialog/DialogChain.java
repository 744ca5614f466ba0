package ds.util.dialog;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Verkettet die Schritte, die durch einen Dialog gegeben sind.
 */
public final class DialogChain implements Step {

  /**
   * Steps are indexed by the owner's selection. current is null while the owner's settings page is
   * shown.
   */
  private List steps = new ArrayList();
  public DialogSettings owner;

  private Step current = null;
  /**
   * 0 on the settings page, 1 on the first page of the chosen step, and one more for each page
   * passed inside that step.
   */
  private int currentIndex = 0;

  private Step getStep(int i) {
      return (Step) steps.get(i);
  }

  public final void addStep(int i, Wizard w){
      steps.add(i, w);
  }

/**
 * Gibt an, ob eine weitere Seite folgt.
 */
  @Override
  public final boolean hasNext() {
    if (current == null)
      return true;
    else
      return current.hasNext();
  }
  /**
   * Gibt an, ob eine Seite zurück führt.
   */
  @Override
  public final boolean hasPrevious() {
    if (current != null) {
      // From the first page of a step, going back always leads to the settings page.
      if (currentIndex == 1) {
        return true;
      } else {
        return current.hasPrevious();
      }
    }
    return false;
  }
  /**
   * Gibt an, ob "Fertigstellen" zu sehen ist.
   */
  @Override
  public final boolean canFinish() {
    if (current != null) {
      return current.canFinish();
    } else {
      return false;
    }
  }
  /**
   * Geht eine Seite weiter.
   */
  @Override
  public final boolean next() {
    if (current != null) {
      // Read before next() changes the step's page. The index grows only when a further page
      // existed.
      boolean endingCurrent = current.hasNext();
      boolean succ = current.next();
      if (succ && endingCurrent) {
        currentIndex++;
      }
      return succ;
    } else {
      // The owner's selected index picks the step. If its first page cannot be activated, the
      // chain stays on the settings page.
      if (owner.next()) {
        current = getStep(owner.getSelectedIndex());
        boolean succ = ((WizardPage) current.getComponent()).activate();
        if (! succ) {
          current = null;
          return false;
        }
        currentIndex ++;
        return true;
      } else {
        return false;
      }
    }
  }
  /**
   * Geht eine Seite zurück.
   */
  @Override
  public final boolean previous() {
    if (currentIndex == 0) {
      return false;
    }
    // Leaving the first page of a step returns to the settings page without asking the step.
    if (currentIndex == 1) {
      current = null;
      currentIndex--;
      return true;
    }
    if (current.previous()) {
      currentIndex--;
      return true;
    }
    return false;
  }

  /**
   * Wird beim Drücken von "Fertigstellen" aufgerufen.
   */
  @Override
  public final boolean finish() {
    if (current == null) {
      return owner.finish();
    }
    return current.finish();
  }
  /**
   * Bestimmt die Größe des Wizards als Maximum der Größe
   * aller Seiten.
   */
  @Override
  public final Dimension getPreferredSize() {
    // The settings page counts toward the maximum as well as every step.
    Dimension d = owner.getComponent().getPreferredSize();
    for (int i = 0; i < steps.size(); i++) {
      Dimension d0 = getStep(i).getPreferredSize();
      if(d.height < d0.height) d.height = d0.height;
      if(d.width  < d0.width)  d.width  = d0.width;
    }
    return d;
  }
  /**
   * Liefert das Thema der derzeit aktuellen Dialog-Seite.
   */
  @Override
  public final String getTitle() {
    if (current == null) {
      return owner.getTitle();
    }
    return current.getTitle();
  }
  /**
   * Liefert die aktuelle Dialog-Seite.
   */
  @Override
  public final JComponent getComponent() {
    if (current == null) {
      return owner.getComponent();
    }
    return current.getComponent();
  }
}
