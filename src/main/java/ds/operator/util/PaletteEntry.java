package ds.operator.util;

import java.awt.Color;

/**
 * The row label and bar color of one activity type.
 */
public final class PaletteEntry {
    public final String label;
    public final Color color;

    public PaletteEntry(String label, Color color) {
        this.label = label;
        this.color = color;
    }
}
