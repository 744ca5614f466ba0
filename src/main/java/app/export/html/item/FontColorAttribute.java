/*
 * Builds an HTML color attribute from a Color as lowercase #rrggbb text; the alpha channel is
 * dropped.
 */
package app.export.html.item;

import java.awt.Color;

public final class FontColorAttribute extends HtmlAttribute {
  public FontColorAttribute(Color color) {
    super("color", toHex(color));
  }

  static String toHex(Color color) {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }
}
