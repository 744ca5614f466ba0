package ds.util.locale;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats for the default locale. Each call returns a new format, so callers may
 * configure their copy.
 */
public final class NumberFormats {

    private NumberFormats() {
    }

    public static NumberFormat create() {
        return NumberFormat.getInstance(Locale.getDefault());
    }

    public static NumberFormat getInstance() {
        return create();
    }

    public static NumberFormat getFormat() {
        return create();
    }

    public static NumberFormat getNumberFormat() {
        return create();
    }

    public static NumberFormat getDefault() {
        return create();
    }
}
