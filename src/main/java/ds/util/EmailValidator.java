package ds.util;

import java.util.regex.Pattern;

/**
 * Checks e-mail address syntax.
 */
public final class EmailValidator {

    private static final Pattern LOCAL = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*");

    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");

    private EmailValidator() {
    }

    /** local@domain, where the domain may be a single name such as "localhost". */
    public static boolean isValidEmail(String address) {
        return domainLabels(address) > 0;
    }

    /** local@host.domain: the domain must have at least two labels. */
    public static boolean isValidEmailWithHost(String address) {
        return domainLabels(address) > 1;
    }

    // Number of labels in the domain part, or 0 if the address is not valid.
    private static int domainLabels(String address) {
        if (address == null) {
            return 0;
        }
        String s = address.trim();
        int at = s.indexOf('@');
        if (at <= 0 || at != s.lastIndexOf('@') || !LOCAL.matcher(s.substring(0, at)).matches()) {
            return 0;
        }
        String[] labels = s.substring(at + 1).split("\\.", -1);
        for (int i = 0; i < labels.length; i++) {
            if (!LABEL.matcher(labels[i]).matches()) {
                return 0;
            }
        }
        return labels.length;
    }
}
