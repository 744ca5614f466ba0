/*
 * Base for tree nodes whose contents come from a server request. Subclasses supply fetchData,
 * which performs the request, and applyData, which turns the reply into children. reloadAsync runs
 * fetchData on a background thread and applyData on the Swing event thread. It then tells the
 * JTree's model what changed and puts the view state back. The node's own monitor is held while
 * applying, so no other synchronized work on the same node runs during that step.
 */
package ds.operator.trees;

import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.operator.DSOperator;
import ds.util.tree.TreeViewState;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Abstract class for a 'lazy' node that has to hit the network to load it's
 * data.
 */
public abstract class AsyncTreeNode extends LazyTreeNode
{
    public AsyncTreeNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    public AsyncTreeNode(MutableTreeNode parent, String name, ApiClient client,
            DSOperator operator) {
        super(parent, name, client, operator);
    }

    // Key methods
    protected abstract ApiMessage fetchData();

    /**
     * Rebuilds children from a reply. During a reload it runs on the event thread with this node
     * locked, after pending has been replaced.
     */
    protected abstract void applyData(ApiMessage msg);

    // Helper to reload this node and all children.
    public final synchronized void reloadAsync(final JTree tree) {
        // A node that has never loaded is left alone, and nothing is fetched.
        if (!loaded)
            return;

        new Thread() {
            @Override
            public final void run() {
                final ApiMessage msg = fetchData();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (AsyncTreeNode.this) {
                            DefaultTreeModel model = (DefaultTreeModel) tree
                                    .getModel();
                            // A node that left the tree before its answer came changes nothing.
                            if (getRoot() != model.getRoot())
                                return;
                            TreePath selected = new TreePath(model
                                    .getPathToRoot(AsyncTreeNode.this));

                            TreeViewState selectedData;

                            // View state is captured before the children are replaced and restored
                            // after the structure change, because a structure change can reset
                            // expansion below this node.
                            selectedData = TreeViewState.capture(tree, selected);

                            if (selectedData.wasSelected())
                                tree.setSelectionPath(selected);

                            pending = new ArrayList();
                            applyData(msg);

                            // Flush out changes
                            model.nodeChanged(AsyncTreeNode.this);
                            if (loaded)
                                model.nodeStructureChanged(AsyncTreeNode.this);

                            TreeViewState.restore(tree, selected, selectedData, true);
                        }
                    }
                });
            }
        }.start();
    }
}
