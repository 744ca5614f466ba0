package app.export.html.item;

/**
 * A border attribute whose value is the integer written as decimal text.
 */
public final class BorderAttribute extends HtmlAttribute {
  public BorderAttribute(int i) {
    super("border", new StringBuilder().append(i).toString());
  }
}
