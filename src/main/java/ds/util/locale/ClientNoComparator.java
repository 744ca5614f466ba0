/*
 * Orders values in a natural, human-friendly way for sorting. Two Numbers compare by their double
 * values. Anything else is compared through toString, walking both strings side by side: digit
 * runs compare as whole numbers, and all other characters compare without regard to case.
 */
package ds.util.locale;

/**
 * Number-aware, case-insensitive ordering: "client2" sorts before "Client10". Numbers compare by
 * value; null sorts first.
 */
public final class ClientNoComparator {

    private ClientNoComparator() {
    }

    public static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // A Number compared with a non-Number falls through to the text comparison below.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        String s1 = a.toString();
        String s2 = b.toString();
        int i = 0;
        int j = 0;
        while (i < s1.length() && j < s2.length()) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(j);
            // Example: "client2" against "Client10". The letters match after case folding, then
            // "2" against "10" gives lengths 1 and 2, so the result is negative. The digits are
            // never parsed, so long runs cannot overflow.
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitsEnd(s1, i);
                int end2 = digitsEnd(s2, j);
                String n1 = stripZeros(s1.substring(i, end1));
                String n2 = stripZeros(s2.substring(j, end2));
                if (n1.length() != n2.length()) {
                    return n1.length() - n2.length();
                }
                int rc = n1.compareTo(n2);
                if (rc != 0) {
                    return rc;
                }
                i = end1;
                j = end2;
            } else {
                c1 = Character.toLowerCase(Character.toUpperCase(c1));
                c2 = Character.toLowerCase(Character.toUpperCase(c2));
                if (c1 != c2) {
                    return c1 - c2;
                }
                i++;
                j++;
            }
        }
        // When one string runs out first, the string with more characters left sorts later.
        if (i < s1.length() || j < s2.length()) {
            return (s1.length() - i) - (s2.length() - j);
        }
        // equal apart from case or leading zeros: keep the order stable
        return s1.compareTo(s2);
    }

    public static int compareObjects(Object a, Object b) {
        return compare(a, b);
    }

    public static int compareValues(Object a, Object b) {
        return compare(a, b);
    }

    private static int digitsEnd(String s, int from) {
        while (from < s.length() && Character.isDigit(s.charAt(from))) {
            from++;
        }
        return from;
    }

    private static String stripZeros(String digits) {
        int k = 0;
        // Stopping one character before the end turns "000" into "0" instead of an empty string.
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
