/*
 * Holds an element's name, attributes and child nodes, and serializes them recursively. write
 * emits the start tag, then each child in insertion order, then a CRLF, then the end tag. On the
 * first write, a childless element named meta, link, img, frame, br or hr is switched to
 * self-closing form. That decision is kept for later writes. A blank tag name suppresses both tags
 * and writes only the children.
 */
package app.export.html.item;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class HtmlTag implements HtmlNode {
  private String tagName;
  private ArrayList attributes = new ArrayList();
  private ArrayList children = new ArrayList();
  private boolean newlineAfter = true;

  //-1 not yet determined
  //0 written with children and end tag
  //1 empty element, written self-closing
  private int tagState = -1;

  @Override
  public final void write(Writer writer) throws IOException {
    // The self-closing decision is made lazily on the first write, so children added before that
    // point count.
    if (tagState == -1) {
      tagState = 0;
      if (children.size() <= 0) {
        ArrayList closeTags = new ArrayList();
        closeTags.add("meta");
        closeTags.add("link");
        closeTags.add("img");
        closeTags.add("frame");
        closeTags.add("br");
        closeTags.add("hr");
        for (int i = 0; i < closeTags.size(); i++) {
          String voidName = (String) closeTags.get(i);
          if (voidName.equalsIgnoreCase(this.tagName)) {
            tagState = 1;
            break;
          }
        }
      }
    }
    // A name such as " " writes no markup of its own, which makes the element a plain container
    // for its children.
    if (tagName.trim().length() > 0) {
      writer.write("<");
      writer.write(tagName);
      for (int i = 0; i < attributes.size(); i++) {
        writer.write(" ");
        getAttribute(i).write(writer);
      }
      if (tagState == 0)
        writer.write(">");
      else
        writer.write(" />");
    }
    if (tagState == 0) {
      for (int i = 0; i < children.size(); i++)
        ((HtmlNode) children.get(i)).write(writer);
      // The CRLF goes before the end tag, so a cell holding 5 writes <td>5\r\n</td>.
      if (newlineAfter)
        writer.write("\r\n");
      if (tagName.trim().length() > 0) {
        writer.write("</");
        writer.write(tagName);
        writer.write(">");
      }
    }
    // Every nested element flushes the writer after it finishes.
    writer.flush();
  }

  public final void addChild(HtmlNode node) {
    children.add(node);
  }

  private HtmlAttribute getAttribute(int index) {
    return (HtmlAttribute) attributes.get(index);
  }

  public HtmlTag(String s) {
    tagName = s;
  }

  public static HtmlTag createWithChild(String s, HtmlNode child) {
    HtmlTag tag = new HtmlTag(s);
    tag.addChild(child);
    return tag;
  }

  public final void addAttribute(HtmlAttribute attr) {
    // Each add removes earlier same-named entries, ignoring case, so at most one match exists and
    // removing while stepping forward skips nothing.
    for (int i = 0; i < attributes.size(); i++) {
      HtmlAttribute existing = getAttribute(i);
      if (attr.name.compareToIgnoreCase(existing.name) == 0)
        attributes.remove(i);
    }
    attributes.add(attr);
  }
}
