/*
 * Builds an HTML element tree from a Swing table model. wrapPage puts any content under an html
 * element with a titled head and a body. tableToHtml emits a header row, then one row per model
 * row, including only the columns flagged in required. A non-null JTable adds its column 0 as a
 * leading column. Cell values are unwrapped through ValueWrapper chains and rendered by type:
 * icons become img tags named through the caller's modelIcons map, numbers are locale-formatted,
 * colors become color blocks, and anything else becomes text. A ColoredValue font color wraps the
 * text in a font element.
 */
package app.export.html;

import app.export.html.item.AlignAttribute;
import app.export.html.item.ColorBlock;
import app.export.html.item.FontColorAttribute;
import app.export.html.item.FontElement;
import app.export.html.item.HtmlTag;
import app.export.html.item.ImageTag;
import app.export.html.item.TextNode;
import ds.util.locale.NumberFormats;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public final class HtmlExport {
  public static HtmlTag wrapPage(String s, HtmlTag htmltag) {
    HtmlTag html = new HtmlTag("html");
    html.addChild(HtmlTag.createWithChild("head", HtmlTag.createWithChild("title", new TextNode(s))));
    html.addChild(HtmlTag.createWithChild("body", htmltag));
    return html;
  }

  /**
   * required must have at least m.getColumnCount() entries, because every model column index is
   * looked up in it. iconCount restarts at 0 on each call, and modelIcons is filled in place so
   * the caller can find the icon behind each file name.
   */
  public static HtmlTag tableToHtml(TableModel m, boolean includeHdr, String exportDirName, Hashtable modelIcons, boolean[] required, int[] alignments, JTable table) {
    TextNode textE;
    HtmlTag table_tag = new HtmlTag("table");
    int iconCount = 0;
    HtmlTag tr = new HtmlTag("tr");
    table_tag.addChild(tr);
    if (table != null) {
      HtmlTag td = new HtmlTag("th");
      tr.addChild(td);
      // The view's column 0 header comes first, ahead of the filtered model columns.
      Object value = table.getColumnName(0);
      // Null becomes four spaces, and a blank name shorter than three characters becomes three
      // spaces, so the cell never renders empty.
      if (value == null)
        textE = new TextNode("    ");
      else if (value.toString().trim().length() == 0 && value.toString().length() < 3)
        textE = new TextNode("   ");
      else
        textE = new TextNode(value.toString());
      td.addChild(textE);
    }
    for (int col = 0; col < m.getColumnCount(); col++) {
      if (required[col]) {
        HtmlTag td = new HtmlTag("th");
        tr.addChild(td);
        Object value = m.getColumnName(col);
        // A null header gets spaces and no align attribute.
        if (value == null)
          td.addChild(new TextNode("    "));
        else {
          if (value.toString().trim().length() == 0 && value.toString().length() < 3)
            textE = new TextNode("   ");
          else
            textE = new TextNode(value.toString());
          // Header alignment follows the first row's value in this column: a Number there
          // right-aligns it, and anything else, or an empty model, left-aligns it.
          td.addChild(textE);
          //check for number
          if (m.getRowCount() > 0 && m.getValueAt(0, col) instanceof Number)
            td.addAttribute(new AlignAttribute("right"));
          else
            td.addAttribute(new AlignAttribute("left"));
        }
      }
    }
    for (int row = 0; row < m.getRowCount(); row++) {
      tr = new HtmlTag("tr");
      table_tag.addChild(tr);
      if (table != null) {
        HtmlTag td = new HtmlTag("td");
        tr.addChild(td);
        // The view is read with the same row counter that walks the model rows.
        Object value = table.getValueAt(row, 0);
        if (value == null)
          textE = new TextNode("    ");
        else if (value.toString().trim().length() == 0 && value.toString().length() < 3)
          textE = new TextNode("   ");
        else
          textE = new TextNode(value.toString());
        td.addChild(textE);
      }
      for (int col = 0; col < m.getColumnCount(); col++) {
        if (required[col]) {
          HtmlTag td = new HtmlTag("td");
          tr.addChild(td);
          Object cellValue = m.getValueAt(row, col);
          Object value = cellValue;
          // Follows nested wrappers until a non-wrapper or null. cellValue keeps the outer object
          // for the ColoredValue check below.
          for (; value != null && (value instanceof ValueWrapper); value = ((ValueWrapper) value).getValue())
            ;
          // The icon branch leaves textE null, so no text is appended after the image.
          textE = null;
          if (value == null) {
            textE = new TextNode("    ");
          } else if (value instanceof Icon) {
            // each distinct icon gets one image file name
            String iconName = (String) modelIcons.get(value);
            if (iconName == null) {
              // A new icon's name is exportDirName plus the counter: with exportDirName "img", the
              // first distinct icon gets "img0.jpg" and the next "img1.jpg". A repeated icon
              // reuses its mapped name.
              iconName = exportDirName + iconCount + ".jpg";
              modelIcons.put(value, iconName);
              iconCount++;
            }
            ImageTag img = new ImageTag(iconName);
            td.addChild(img);
          } else if (value instanceof Number) {
            Number number = (Number) value;
            // Numbers are always right-aligned, whatever alignments says.
            textE = new TextNode(NumberFormats.getNumberFormat().format(number.doubleValue()));
            td.addAttribute(new AlignAttribute("right"));
          } else if (value instanceof Color) {
            Color color = (Color) value;
            // The block is added now, and these spaces are appended after it at the end.
            textE = new TextNode("       ");
            ColorBlock colorBlock = new ColorBlock(color);
            td.addChild(colorBlock);
          } else {
            if (value.toString().trim().length() == 0 && value.toString().length() < 3)
              textE = new TextNode("   ");
            else
              textE = new TextNode(value.toString());
            // alignments is indexed by model column. LEFT and RIGHT map directly, every other
            // constant becomes center, and a missing entry falls back to left.
            if (alignments != null && alignments.length > col) {
              if (alignments[col] == SwingConstants.LEFT) {
                td.addAttribute(new AlignAttribute("left"));
              } else if (alignments[col] == SwingConstants.RIGHT) {
                td.addAttribute(new AlignAttribute("right"));
              } else {
                td.addAttribute(new AlignAttribute("center"));
              }
            } else {
              td.addAttribute(new AlignAttribute("left"));
            }
          }
          // Wrap the text in a font tag when the cell value carries a font color.
          if (cellValue instanceof ColoredValue && textE != null) {
            ColoredValue coloredValue = (ColoredValue) cellValue;
            Color fontColor = coloredValue.getFontColor();
            if (fontColor != null) {
              HtmlTag fontTag = new FontElement();
              fontTag.addAttribute(new FontColorAttribute(fontColor));
              fontTag.addChild(textE);
              td.addChild(fontTag);
              textE = null;
            }
          }
          if (textE != null)
            td.addChild(textE);
        }
      }
    }
    return table_tag;
  }
}
