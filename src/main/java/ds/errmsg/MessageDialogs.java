package ds.errmsg;

import ds.api.abstractapi.ApiMessage;
import ds.util.TextUtil;
import ds.util.windows.BaseDialog;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class MessageDialogs {

  private static String appTitle = "DS-Operator";

  public MessageDialogs() {
  }

  /**
   * This overload only logs the text and shows no dialog.
   */
  public static void showMessage(String textToDisplay) {
    Messages.log(textToDisplay);
  }

  public static void showMessage(Component comp, String textToDisplay) {
    showMessage(comp, textToDisplay, JOptionPane.ERROR_MESSAGE);
  }

  public static void showMessage(Component comp, String textToDisplay, int style) {
    askOptions(comp, textToDisplay, appTitle, style);
  }

  public static void showMessage(BaseDialog dlg, String textToDisplay, String title) {
    askOptions(dlg, textToDisplay, title, JOptionPane.ERROR_MESSAGE);
  }

  public static int askOptions(Component comp, String textToDisplay) {
    return askOptions(comp, textToDisplay, appTitle);
  }

  public static int askOptions(Component comp, String textToDisplay, String title) {
    return askOptions(comp, textToDisplay, title, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
  }

  /**
   * A question gets Yes/No buttons. Every other message type gets a single OK button.
   */
  public static int askOptions(Component comp, String textToDisplay, String title,
      int messageType) {
    int options;
    if (messageType == JOptionPane.QUESTION_MESSAGE) {
      options = JOptionPane.YES_NO_OPTION;
    }
    else {
      options = JOptionPane.DEFAULT_OPTION;
    }
    return askOptions(comp, textToDisplay, title, messageType, options);
  }

  /**
   * An options value other than DEFAULT_OPTION or YES_NO_OPTION leaves the list empty, and
   * JOptionPane then falls back to its own buttons.
   */
  public static int askOptions(Component comp, String textToDisplay, String title,
      int messageType, int options) {

    ArrayList buttons = new ArrayList(1);
    if (options == JOptionPane.DEFAULT_OPTION) {
      buttons.add(new DialogButton(JOptionPane.OK_OPTION, Messages.getString("button.ok"), 'O',
          null));
    }
    if (options == JOptionPane.YES_NO_OPTION) {
      buttons.add(new DialogButton(JOptionPane.YES_OPTION, Messages.getString("button.yes"), null));
      buttons.add(new DialogButton(JOptionPane.NO_OPTION, Messages.getString("button.no"), null));
    }

    return showDialog(comp, textToDisplay, title, messageType, options, buttons);

  }

  private static int showDialog(Component comp, String textToDisplay, String title,
      int messageType, int options, ArrayList buttons) {

    // Long messages are broken at 120 characters so the unresizable dialog stays within a sane
    // width.
    textToDisplay = wrapText(textToDisplay, 120);

    DialogButton[] userButtons = null;
    if (!buttons.isEmpty()) {
      userButtons = new DialogButton[buttons.size()];
      buttons.toArray(userButtons);
    }

    /**
     * creates an option pane
     */
    // no default button allowed
    JOptionPane optPane = new JOptionPane(textToDisplay, messageType, options, null, userButtons);
    optPane.setOptions(userButtons);
    Iterator iter = buttons.iterator();
    while (iter.hasNext()) {
      DialogButton but = (DialogButton) iter.next();
      // JOptionPane adds Component options as they are and attaches no handler, hence one listener
      // per button.
      but.addActionListener(new ButtonListener(optPane, but));
    }
    JDialog msgDialog = optPane.createDialog(comp, title);
    msgDialog.pack();
    msgDialog.setResizable(false);
    msgDialog.setModal(true);

    // Check and apply mnemonics
    TextUtil.applyMnemonics(msgDialog);

    // Modal, so this blocks until the dialog is closed.
    msgDialog.show();

    Object o = optPane.getValue();
    // Closing the window without choosing leaves the value null.
    if (o == null) return JOptionPane.CLOSED_OPTION;
    if (optPane.getOptions() == null) {
      if (o instanceof Number) return ((Number) o).intValue();
    }
    else {
      Object[] options2 = optPane.getOptions();
      for (int i = 0; i < options2.length; i++) {
        if (o.equals(options2[i])) {
          // A chosen button maps to its own result code, for example YES_OPTION.
          DialogButton btn = (DialogButton) o;
          return btn.value;
        }
      }
    }
    return JOptionPane.CLOSED_OPTION;
  }

  /**
   * Displays the summary of an API error message to the user as an error dialog, adding a final
   * period when the summary does not end with punctuation.
   * 
   * @param comp parent component
   * @param apiMsg ApiMessage object holding the error
   * @return 1 if a summary exists and was shown, otherwise 0.
   */
  public static int showApiError(Component comp, ApiMessage apiMsg) {
    String summary;
    // The emptiness test runs on the untrimmed summary. A summary of "Disk full" is shown as "Disk
    // full.", after a beep.
    if (apiMsg.error.summary.length() > 0) {
      summary = apiMsg.error.summary.trim();
      Toolkit.getDefaultToolkit().beep();
      String punctuation = "?.!,;:";
      if (summary.length() > 0 && punctuation.indexOf(summary.charAt(summary.length() - 1)) < 0) {
        summary += '.';
      }
      showMessage(comp, summary, JOptionPane.ERROR_MESSAGE);

      return 1;
    }
    else {
      return 0;
    }
  }

  public static void showApiWarning(Component comp, ApiMessage apiMsg) {
    String summary;
      // Unlike showApiError, there is no empty check and no added period.
      summary = apiMsg.error.summary.trim();
      Toolkit.getDefaultToolkit().beep();
      showMessage(comp, summary, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Returns true if ApiMessage has text that we should display.
   * 
   * @param apiMsg ApiMessage object holding the error
   * @return True if the message has text
   */
  public static boolean hasText(ApiMessage apiMsg) {
    return apiMsg.error.summary.length() > 0;
  }

  public static boolean hasError(ApiMessage apiMsg) {
    return hasText(apiMsg);
  }

  public static int showError(Component comp, ApiMessage apiMsg) {
    return showApiError(comp, apiMsg);
  }

  public static void showError(Component comp, String textToDisplay) {
    showMessage(comp, textToDisplay);
  }

  public static int showOptionDialog(Component comp, String textToDisplay, String title,
      int messageType, int options) {
    return askOptions(comp, textToDisplay, title, messageType, options);
  }

  public static int showTitledMessage(Component comp, String textToDisplay, String title,
      int messageType) {
    return askOptions(comp, textToDisplay, title, messageType);
  }

  public static void showMessageOfType(Component comp, String textToDisplay, int style) {
    showMessage(comp, textToDisplay, style);
  }

  /**
   * Takes a String and wraps the text at word boundries if the text is longer than the given
   * maxLineSize. If a newline already occurs before the maxLineSize, then the line is broken there.
   * 
   * @param text the text to wrap
   * @param maxLineSize the maximum number of characters in one line
   * @return the formatted text.
   */
  private static String wrapText(String text, int maxLineSize) {
    if (text == null) return "";
    StringBuffer returnText = new StringBuffer();
    int length = text.length();

    // process up to the last full line
    int cur = 0;
    // Each pass emits one line of at most maxLineSize characters. A newline is preferred over a
    // space, and the break character itself is dropped. With no break at or after cur, the text is
    // cut hard: 250 unbroken characters become 120, 120 and 10.
    while (cur + maxLineSize < length) {
      // only break positions inside the not yet processed part count
      int pos = text.lastIndexOf('\n', cur + maxLineSize);
      // lastIndexOf also finds breaks before cur, which belong to text already emitted, so those
      // count as not found.
      if (pos < cur) pos = text.lastIndexOf(' ', cur + maxLineSize);
      if (pos < cur) {
        // just break on the line size
        returnText.append(text.substring(cur, cur + maxLineSize)).append('\n');
        cur += maxLineSize;
      }
      else {
        // found a break spot
        returnText.append(text.substring(cur, pos)).append('\n');
        cur = pos + 1;
      }
    }
    // process the last line which is not full, but add it
    returnText.append(text.substring(cur));
    return returnText.toString();
  }

}
