/*
 * Builds a new java.text DateFormat for the JVM default locale, looked up at each call. Every
 * getter delegates to one of the two forStyle overloads.
 */
package ds.util.locale;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Date formats for the default locale. Styles are java.text.DateFormat's (SHORT=3, MEDIUM=2, ...).
 * Each call returns a new format.
 */
public final class DateFormats {

    private DateFormats() {
    }

    public static DateFormat forStyle(int dateStyle) {
        return DateFormat.getDateInstance(dateStyle, Locale.getDefault());
    }

    public static DateFormat forStyle(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
    }

    public static DateFormat getFormat(int dateStyle) {
        return forStyle(dateStyle);
    }

    public static DateFormat getFormat(int dateStyle, int timeStyle) {
        return forStyle(dateStyle, timeStyle);
    }

    /**
     * Formats only the date, in MEDIUM style, with no time part.
     */
    public static DateFormat getDateFormat() {
        return forStyle(DateFormat.MEDIUM);
    }

    public static DateFormat getDateFormat(int dateStyle) {
        return forStyle(dateStyle);
    }
}
