package ds.util;

import ds.api.ConfigEntry;
import ds.api.ConnectionSettings;

/**
 * Text forms of a server's connection settings.
 */
public final class SettingsCodec {

    private SettingsCodec() {
    }

    /** Settings as text: the entries of ConnectionSettings one per line, anything else as is. */
    public static String encode(Object value) {
        if (value == null) {
            return "";
        }
        if (!(value instanceof ConnectionSettings)) {
            return value.toString();
        }
        ConnectionSettings settings = (ConnectionSettings) value;
        StringBuffer text = new StringBuffer();
        for (int i = 0; settings.entries != null && i < settings.entries.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append(((ConfigEntry) settings.entries.get(i)).text);
        }
        return text.toString();
    }

    /** The server name the settings carry, "" when none. */
    public static String getName(ConnectionSettings settings) {
        return settings == null || settings.name == null ? "" : settings.name;
    }
}
