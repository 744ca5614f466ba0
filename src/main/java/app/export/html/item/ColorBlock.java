package app.export.html.item;

import java.awt.Color;

/**
 * A small swatch filled with the given colour.
 */
public final class ColorBlock extends HtmlTag {
  public ColorBlock(Color color) {
    super("span");
    addAttribute(new HtmlAttribute("style", "display:inline-block;width:2em;height:1em;background-color:"
        + FontColorAttribute.toHex(color)));
  }
}
