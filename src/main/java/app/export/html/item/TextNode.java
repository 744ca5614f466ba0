/*
 * Writes plain text as an HTML node, escaping markup characters.
 */
package app.export.html.item;

import java.io.IOException;
import java.io.Writer;

/**
 * Plain text; the characters &lt; &gt; and &amp; are escaped when written.
 */
public final class TextNode implements HtmlNode {
  private String text;

  public TextNode(String s) {
    text = s;
  }

  @Override
  public void write(Writer writer) throws IOException {
    // A null text writes nothing at all, not the word null.
    if (text == null)
      return;
    // Escaping happens in a buffer so the writer gets one write call; for example a<b&c is written
    // as a&lt;b&amp;c.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '<')
        sb.append("&lt;");
      else if (c == '>')
        sb.append("&gt;");
      else if (c == '&')
        sb.append("&amp;");
      else
        sb.append(c);
    }
    writer.write(sb.toString());
  }
}
