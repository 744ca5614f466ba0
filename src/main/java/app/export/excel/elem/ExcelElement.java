/*
 * Base class for export elements, each tagged with a fixed integer type code.
 */
package app.export.excel.elem;

public abstract class ExcelElement {
  public final int typeCode;

  protected ExcelElement(int typeCode) {
    this.typeCode = typeCode;
  }
}
