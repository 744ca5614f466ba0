package app.export.html.item;

/**
 * An align attribute whose value is the given string, written verbatim.
 */
public final class AlignAttribute extends HtmlAttribute {
  public AlignAttribute(String s) {
    super("align", s);
  }
}
