/*
 * An empty cell style that has only a public no-argument constructor.
 */
package app.export.excel.elem;

public class CellStyle {
  public CellStyle() {
  }
}
