/*
 * Holds a text cell's content and bold flag for spreadsheet export; text defaults to empty.
 */
package app.export.excel.elem;

public final class TextCell extends ExcelElement {
  public String text             = "";
  public boolean bold            = false;

  public TextCell() {
    super(30);
  }

  public TextCell(String s) {
    super(30);
    text = s;
  }
}
