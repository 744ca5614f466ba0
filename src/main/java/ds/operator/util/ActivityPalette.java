package ds.operator.util;

import ds.errmsg.Messages;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Row labels and bar colors of the activity types (EventFilter.id). A type without an entry is
 * labelled with its number.
 */
public final class ActivityPalette {
    /**
     * PaletteEntry by activity type (Long).
     */
    public final Map colors = new HashMap();

    public ActivityPalette() {
        add(1, colorOf(70, 130, 180));
        add(2, colorOf(60, 179, 113));
        add(3, colorOf(218, 165, 32));
        add(4, colorOf(205, 92, 92));
        add(5, colorOf(147, 112, 219));
        add(6, colorOf(72, 209, 204));
    }

    private void add(long id, Color color) {
        colors.put(Long.valueOf(id), new PaletteEntry(Messages.getString("activity.palette." + id), color));
    }

    public String labelOf(long id) {
        PaletteEntry entry = (PaletteEntry) colors.get(Long.valueOf(id));
        return entry != null ? entry.label : String.valueOf(id);
    }

    public static Color colorOf(int red, int green, int blue) {
        return new Color(red, green, blue);
    }
}
