package app.export.html.item;

/**
 * An empty font element; callers add attributes and children afterwards.
 */
public final class FontElement extends HtmlTag {
  public FontElement() {
    super("font");
  }
}
