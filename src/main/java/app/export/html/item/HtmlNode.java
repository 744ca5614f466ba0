/*
 * A piece of HTML that writes itself to a character writer.
 */
package app.export.html.item;

import java.io.IOException;
import java.io.Writer;

public interface HtmlNode {
  void write(Writer writer) throws IOException;
}
