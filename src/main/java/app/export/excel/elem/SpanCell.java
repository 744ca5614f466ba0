/*
 * Holds a styled cell position and column span for spreadsheet export, passing a fixed value to
 * its base.
 */
package app.export.excel.elem;

public final class SpanCell extends ExcelElement {
  public CellStyle cellStyle  = new CellStyle();
  public int rowIndex         = 0;
  public int columnIndex      = 0;
  public int spanCount        = 0;

  public SpanCell() {
    super(2);
  }
}
