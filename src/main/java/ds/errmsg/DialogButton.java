/*
 * Gives a dialog button the int result code that MessageDialogs.showDialog returns when the user
 * picks it; only the first constructor sets a mnemonic.
 */
package ds.errmsg;

import widgets.beans.IconButton;

import javax.swing.Icon;

final class DialogButton extends IconButton {

  int value;

  DialogButton(int value, String text, char mnemonic, Icon icon) {
    super();
    this.value = value;
    setText(text);
    setIcon(icon);
    setMnemonic(mnemonic);
  }

  DialogButton(int value, String text, Icon icon) {
    super();
    this.value = value;
    setText(text);
    setIcon(icon);
  }
  
}
