package ds.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The contents of an INI-style settings file: "[section]" lines followed by "key=value" lines.
 * Lines starting with ';' or '#' are comments. Section and key names match without case.
 */
public class ConfigSection {

    // section name -> (key -> value), both in file order
    private final LinkedHashMap sections = new LinkedHashMap();

    /** The value, or NoSuchElementException when the section or key is absent. */
    public synchronized String get(String section, String key) {
        Map keys = findSection(section);
        String name = keys == null ? null : findKey(keys, key);
        if (name == null) {
            throw new NoSuchElementException("[" + section + "] " + key);
        }
        return (String) keys.get(name);
    }

    /** The value, or def when the section or key is absent. */
    public synchronized String get(String section, String key, String def) {
        Map keys = findSection(section);
        String name = keys == null ? null : findKey(keys, key);
        return name == null ? def : (String) keys.get(name);
    }

    public String getOrDefault(String section, String key, String def) {
        return get(section, key, def);
    }

    public String getValue(String section, String key, String def) {
        return get(section, key, def);
    }

    public String requireValue(String section, String key) {
        return get(section, key);
    }

    public synchronized void set(String section, String key, String value) {
        Map keys = findSection(section);
        if (keys == null) {
            keys = new LinkedHashMap();
            sections.put(section, keys);
        }
        String name = findKey(keys, key);
        keys.put(name == null ? key : name, value);
    }

    public synchronized void removeSection(String section) {
        for (Iterator it = sections.keySet().iterator(); it.hasNext(); ) {
            if (((String) it.next()).equalsIgnoreCase(section)) {
                it.remove();
            }
        }
    }

    /** Replaces the contents with what the reader holds. */
    public synchronized void read(Reader in) throws IOException {
        sections.clear();
        BufferedReader reader = new BufferedReader(in);
        String current = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = line.substring(1, line.length() - 1).trim();
                if (findSection(current) == null) {
                    sections.put(current, new LinkedHashMap());
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (eq > 0) {
                set(current, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public synchronized void write(Writer out) {
        PrintWriter writer = new PrintWriter(out);
        for (Iterator it = sections.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry section = (Map.Entry) it.next();
            writer.println("[" + section.getKey() + "]");
            for (Iterator k = ((Map) section.getValue()).entrySet().iterator(); k.hasNext(); ) {
                Map.Entry entry = (Map.Entry) k.next();
                writer.println(entry.getKey() + "=" + entry.getValue());
            }
            writer.println();
        }
        writer.flush();
    }

    private Map findSection(String section) {
        for (Iterator it = sections.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((String) entry.getKey()).equalsIgnoreCase(section)) {
                return (Map) entry.getValue();
            }
        }
        return null;
    }

    private static String findKey(Map keys, String key) {
        for (Iterator it = keys.keySet().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            if (name.equalsIgnoreCase(key)) {
                return name;
            }
        }
        return null;
    }
}
