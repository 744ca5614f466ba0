/*
 * Keeps the default tree cell look and swaps only the icon, chosen by the node's class. Any other
 * value keeps the default leaf or folder icon.
 */
package ds.operator.trees.selectset;

import ds.pictures.Icons;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the backup-set tree with one icon per level: account, owner, set.
 */
public final class SelectSetTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call must come first: it sets the text, colors and a default icon, which the
        // checks below then replace.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof SelectSetAccountNode)
            setIcon(Icons.SERVER);
        else if (value instanceof SelectSetOwnerNode)
            setIcon(Icons.FOLDER);
        else if (value instanceof SelectSetClientNode)
            setIcon(Icons.SAVE);
        return this;
    }
}
