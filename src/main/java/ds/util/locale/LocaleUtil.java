package ds.util.locale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * The text of "eventlog.category.<category>" in the message bundle for the locale, or
     * message itself when the bundle has no such key.
     */
    public static String localize(String message, String category, Locale locale) {
        try {
            return ResourceBundle.getBundle("ds/errmsg/OperatorMsg", locale)
                .getString("eventlog.category." + category);
        } catch (MissingResourceException ex) {
            return message;
        }
    }
}
