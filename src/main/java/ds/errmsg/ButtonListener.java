package ds.errmsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Makes a click on a DialogButton the option pane's value, which also closes a dialog made by
 * JOptionPane.createDialog.
 */
class ButtonListener implements ActionListener {

  private final JOptionPane optPane;

  private final DialogButton button;

  ButtonListener(JOptionPane optPane, DialogButton button) {
    this.optPane = optPane;
    this.button = button;
  }

  public void actionPerformed(ActionEvent e) {
    optPane.setValue(button);
  }
}
