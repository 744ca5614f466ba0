package ds.operator.util;

import ds.api.abstractapi.ApiClient;

/**
 * Tells whether the server can calculate quotas on the native size of the data, as its
 * connection properties report it (property "NativeSize").
 */
public final class NativeSizeSupport {

    private NativeSizeSupport() {
    }

    public static boolean isEnabled(ApiClient api) {
        return Boolean.TRUE.equals(api.getProperties().get("NativeSize"));
    }
}
