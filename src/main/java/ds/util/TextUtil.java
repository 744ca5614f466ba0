/*
 * Static text helpers for the Swing client. Captions mark a mnemonic with '^' placed before its
 * character. applyMnemonics walks a component tree and passes each menu item, button or label to
 * the matching apply method, which strips the marker and sets the mnemonic. lookupValue maps a key
 * to its text from the server's value list and falls back to "???".
 */
package ds.util;

import ds.api.ValueItem;
import ds.api.ValueList;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.api.exception.ApiException;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.util.locale.LocaleUtil;
import ds.util.windows.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class TextUtil
{
  private TextUtil()
  {
  }

  /** Case-insensitive compare; null sorts first. */
  public static int compare(String a, String b)
  {
    // Two nulls compare equal, and a null a sorts before any non-null b, so compare(null, "x") is
    // -1.
    if (a == null) {
      return b == null ? 0 : -1;
    }
    if (b == null) {
      return 1;
    }
    return a.compareToIgnoreCase(b);
  }

  /**
   * Setzt rekursiv die mit '^' markierten Mnemonics in Menüs,
   * Buttons und Labels.
   */
  public static void applyMnemonics(Component comp)
  {
    // JMenuItem is checked before AbstractButton because it is one; menus then recurse into their
    // items.
    if (comp instanceof JMenuItem) {
      applyButtonMnemonic((AbstractButton)comp);
      if (comp instanceof JMenu) {
        JMenu menu = (JMenu) comp;
        // getItem yields null for entries that are not menu items, such as separators, and the
        // recursive call then matches no branch and does nothing.
        for (int i = 0; i < menu.getItemCount(); i++)
          applyMnemonics(menu.getItem(i));
      } // if
    } // if JMenu
    else {
      if (comp instanceof AbstractButton) {
        applyButtonMnemonic((AbstractButton) comp);
      } // if AbstractButton
      else {
        // Labels are handled before the Container branch, so a label's children are not visited.
        if (comp instanceof JLabel) {
          applyLabelMnemonic((JLabel) comp);
        } // if jLabel
        else if (comp instanceof Container) {
          Container container = (Container) comp;
          for (int i = 0; i < container.getComponentCount(); i++)
            applyMnemonics(container.getComponent(i));
        }
      }
    }
  }
  
  /**
   * Entfernt das '^' aus dem Text des Labels und setzt das
   * folgende Zeichen als Mnemonic.
   */
  public static void applyLabelMnemonic(JLabel label)
  {
    String text;
    if ((text = label.getText()) == null || text.length() == 0)
      return;
    StringBuilder buf = new StringBuilder(text);
    // The loop stops one short of the end, so a trailing '^' has nothing after it and stays. Only
    // the first marker is used: "^Datei" becomes "Datei" with mnemonic 'D'.
    for (int i = 0; i < (buf.length()-1); i++) {
      if (buf.charAt(i) == '^') {
        char mnemonic = buf.charAt(i+1);
        buf.deleteCharAt(i);
        label.setText(buf.toString());
        label.setDisplayedMnemonic(mnemonic);
        return;
      } // if
    } // for
  }

  /**
   * Entfernt das '^' aus dem Text des Buttons und setzt das
   * folgende Zeichen als Mnemonic.
   */
  public static void applyButtonMnemonic(AbstractButton button)
  { 
    String text;
    if ((text = button.getText()).length() == 0)
      return;
    StringBuilder buf = new StringBuilder(text);
    for (int i = 0; i < (buf.length()-1); i++) {
      if (buf.charAt(i) == '^') {
        char mnemonic = buf.charAt(i+1);
        buf.deleteCharAt(i);
        button.setText(buf.toString());
        button.setMnemonic(mnemonic);
        return;
      } // if
    } // for
  }
  
  /**
   * Removes the first '^' that has a character after it and sets no mnemonic, so "a^b^" gives
   * "ab^". Null and empty input come back as given.
   */
  public static String stripMnemonicMarker(String text)
  {
    if (text == null || text.length() == 0)
      return text;
    StringBuilder buffer = new StringBuilder(text);
    for (int i = 0; i < (buffer.length()-1); i++) {
      if (buffer.charAt(i) == '^') {
        buffer.deleteCharAt(i);
        break;
      } // if
    } // for
    return buffer.toString();
  }

  public static String capitalizeWords(String s)
  {
    StringBuilder sb = new StringBuilder(s);
    int c = sb.length();
    // Starting with a blank makes a leading letter a word start, so "hallo welt" becomes "Hallo
    // Welt". Letters after digits or hyphens stay as they are.
    char lastChar = ' ';
    for (int i = 0; i < c; i++) {
      char thisChar = sb.charAt(i);
      if (Character.isWhitespace(lastChar) &&
          Character.isLetter(thisChar))
        sb.setCharAt(i, Character.toUpperCase(thisChar));
      lastChar = thisChar;
    }
    return sb.toString();
  }

  /**
   * Sucht den Text zum angegebenen Wert in der vom Server gelieferten Liste.
   * @param value
   * @param api
   * @param window
   * @return der gefundene Text oder "???"
   */
  public static String lookupValue (String value, ApiClient api, MainWindow window)
  {
    // Stays "???" when no key matches, when the server answers with a message, or when the request
    // fails.
    String result = "???";
    try {
      ApiMessage outputBuffer = new ValueList ();
      // Fetches the whole list on every call. The key match is exact and case-sensitive, and the
      // first match wins.
      api.request (outputBuffer, ValueList.LIST_REQUEST);

      if (!MessageDialogs.hasText (outputBuffer)) {
        for (int i = 0; i < outputBuffer.items.size(); i++) {
          ValueItem item = (ValueItem) outputBuffer.items.get(i);
          if (item.key.compareTo(value) == 0)
          {
            result = item.text;
            break;
          }
        }
      }
      else
        MessageDialogs.showApiWarning(window, outputBuffer);
    }
    catch (IOException ex)
    {
      // Failures are only logged, and the caller still gets the fallback text.
      ErrorLogger.log (ex);
    }
    catch (ApiException ex)
    {
      ErrorLogger.log (ex);
    }
    return result;
  }

  /**
   * Liefert die lokalisierte Bezeichnung einer Kategorie.
   * @param categ
   * @return
   */
  public static String localizeCategory(String message, String categ)
  {
    // The "???" fallback from lookupValue maps to the unknown-category message and is not
    // localized.
    if (message.equals("???"))
      return Messages.get("eventlog.category.unknown");
    String language = Messages.getLanguage();
    return LocaleUtil.localize(message, categ, new Locale(language.toLowerCase()));
  }
}
