package ds.errmsg;

import java.awt.Component;

public class MessageBox {

  /**
   * Shows text with the JOptionPane message type given.
   */
  public static void show(Component comp, String text, int type) {
    MessageDialogs.showMessage(comp, text, type);
  }
}
