package ds.util;

public final class TextUtil {

    private TextUtil() {
    }

    /** Case-insensitive compare; null sorts first. */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
