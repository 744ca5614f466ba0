/*
 * The cell is drawn as the default tree renderer draws it, except that an ApiTreeNode carrying an
 * icon gets that icon.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each node with its own icon and name.
 */
final class FolderTreeRenderer extends DefaultTreeCellRenderer
{
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // The super call sets text, colours and the default leaf or folder icon. That icon stays
    // whenever the node has no icon of its own.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof ApiTreeNode && ((ApiTreeNode)value).icon != null)
      setIcon(((ApiTreeNode)value).icon);
    return this;
  }
}
