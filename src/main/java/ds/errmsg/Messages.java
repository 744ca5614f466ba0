package ds.errmsg;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the console from the bundle ds/errmsg/OperatorMsg. A missing key comes back as the key
 * itself. The callers use several names for the lookup and for the formatter; each is one
 * delegate.
 */
public final class Messages {

  private static final String BUNDLE_NAME = "ds/errmsg/OperatorMsg";

  private Messages() {
  }

  private static ResourceBundle bundle() {
    // ResourceBundle caches the loaded bundle itself.
    return ResourceBundle.getBundle(BUNDLE_NAME);
  }

  public static String get(String key) {
    try {
      return bundle().getString(key);
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  public static String getString(String key) {
    return get(key);
  }

  public static String getMessage(String key) {
    return get(key);
  }

  public static String text(String key) {
    return get(key);
  }

  /**
   * Fills the {0}.. placeholders of the key's text with args (MessageFormat rules).
   */
  public static String format(String key, Object... args) {
    return MessageFormat.format(get(key), args);
  }

  public static String formatMessage(String key, Object... args) {
    return format(key, args);
  }

  public static String formatString(String key, Object... args) {
    return format(key, args);
  }

  public static String getString(String key, Object... args) {
    return format(key, args);
  }

  public static String getMessage(String key, Object... args) {
    return format(key, args);
  }

  /**
   * Language of the loaded texts; the default locale's language for the base bundle.
   */
  public static String getLanguage() {
    String language = "";
    try {
      language = bundle().getLocale().getLanguage();
    }
    catch (MissingResourceException e) {
      // no bundle: fall back to the default locale
    }
    return language.length() > 0 ? language : Locale.getDefault().getLanguage();
  }

  public static void log(String text) {
    System.err.println(text);
  }
}
