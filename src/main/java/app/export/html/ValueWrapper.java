package app.export.html;

/**
 * A table cell value that stands for another value; HtmlExport renders the innermost one.
 */
public interface ValueWrapper {
  Object getValue();
}
