package app.export.html;

import java.awt.Color;

/**
 * A wrapped cell value whose text is written in a font colour (null for the default colour).
 */
public interface ColoredValue extends ValueWrapper {
  Color getFontColor();
}
