package ds.util.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The expanded and selected nodes below one tree node, kept across a reload of its children.
 * The nodes are remembered by their text, so a reloaded child with the same text takes the
 * place of the old one.
 */
public final class TreeViewState {

    private boolean expanded;

    private boolean selected;

    // paths below the node, each a list of node texts
    private final List expandedPaths = new ArrayList();

    private final List selectedPaths = new ArrayList();

    private TreeViewState() {
    }

    public static TreeViewState capture(JTree tree, TreePath path) {
        TreeViewState state = new TreeViewState();
        state.expanded = tree.isExpanded(path);
        Enumeration e = tree.getExpandedDescendants(path);
        while (e != null && e.hasMoreElements()) {
            TreePath p = (TreePath) e.nextElement();
            if (p.getPathCount() > path.getPathCount()) {
                state.expandedPaths.add(namesBelow(path, p));
            }
        }
        // parents first: a child path is found only once its parent is expanded (and loaded)
        Collections.sort(state.expandedPaths, (a, b) -> ((List) a).size() - ((List) b).size());
        TreePath[] selection = tree.getSelectionPaths();
        for (int i = 0; selection != null && i < selection.length; i++) {
            if (path.isDescendant(selection[i])) {
                state.selected = true;
                state.selectedPaths.add(namesBelow(path, selection[i]));
            }
        }
        return state;
    }

    /** True if the node itself or a node below it was selected. */
    public boolean wasSelected() {
        return selected;
    }

    /**
     * Expands again what was expanded; with reselect, selects again what was selected (the node
     * itself where a selected node below it is gone).
     */
    public static void restore(JTree tree, TreePath path, TreeViewState state, boolean reselect) {
        if (state.expanded) {
            tree.expandPath(path);
        }
        for (int i = 0; i < state.expandedPaths.size(); i++) {
            TreePath p = find(tree.getModel(), path, (List) state.expandedPaths.get(i));
            if (p != null) {
                tree.expandPath(p);
            }
        }
        if (reselect && state.selected) {
            List paths = new ArrayList();
            for (int i = 0; i < state.selectedPaths.size(); i++) {
                TreePath p = find(tree.getModel(), path, (List) state.selectedPaths.get(i));
                paths.add(p != null ? p : path);
            }
            tree.setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
        }
    }

    private static List namesBelow(TreePath base, TreePath path) {
        List names = new ArrayList();
        for (int i = base.getPathCount(); i < path.getPathCount(); i++) {
            names.add(String.valueOf(path.getPathComponent(i)));
        }
        return names;
    }

    private static TreePath find(TreeModel model, TreePath base, List names) {
        TreePath path = base;
        for (int i = 0; i < names.size(); i++) {
            Object parent = path.getLastPathComponent();
            TreePath next = null;
            for (int c = 0; c < model.getChildCount(parent); c++) {
                Object child = model.getChild(parent, c);
                if (String.valueOf(child).equals(names.get(i))) {
                    next = path.pathByAddingChild(child);
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            path = next;
        }
        return path;
    }
}
