package license.operator.misc;

/**
 * The licence and version check at connect time is always on; nothing switches it off.
 */
public final class LicenseCheck {
    public static final boolean enabled = true;

    private LicenseCheck() {
    }
}
