/*
 * Keeps the default table renderer's colours and selection drawing and replaces only the text.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a password as one '*' per character.
 */
final class PasswordCellRenderer extends DefaultTableCellRenderer
{
  @Override
  protected final void setValue(Object value)
  {
    StringBuilder masked = new StringBuilder();
    // A null value shows as empty text; "abc" shows as "***", so only the length shows.
    int length = value == null ? 0 : value.toString().length();
    for (int i = 0; i < length; i++)
      masked.append('*');
    setText(masked.toString());
  }
}
