/*
 * Writes one HTML attribute as either a bare name or name="value", with the value inserted
 * verbatim. quoteValue is never changed here, so values are always quoted. name is package-visible
 * so HtmlTag can detect duplicate names.
 */
package app.export.html.item;

import java.io.IOException;
import java.io.Writer;

public class HtmlAttribute implements HtmlNode {
  private String value;
  String          name;

  private boolean hasValue;
  private boolean quoteValue          = true;


  @Override
  public final void write(Writer writer) throws IOException {
    // A name-only attribute, such as new HtmlAttribute("checked"), writes just checked.
    if (!hasValue) {
      writer.write(name);
      return;
    }
    if (!quoteValue) {
      writer.write(name + "=" + value);
      return;
    } else {
      writer.write(name + "=\"" + value + "\"");
      return;
    }
  }

  @Override
  public String toString() {
    if (!hasValue)
      return super.toString() + "(" + name + ")";
    if (!quoteValue)
      return super.toString() + " (" + name + "=" + value + ")";
    else
      return super.toString() + " (" + name + "=\"" + value + "\")";
  }

  public HtmlAttribute(String s, String s1) {
    name = s;
    value = s1;
    hasValue = true;
  }

  public HtmlAttribute(String s) {
    name = s;
    hasValue = false;
  }

  /**
   * hasValue is unchanged, so a value stored on a name-only attribute is never written.
   */
  public final void setValue(String s) {
    value = s;
  }
}
