package ds.operator.trees;

import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.operator.DSOperator;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that loads its children from the server the first time they are needed: the tree
 * calls load() when the node is about to expand. The parent passed to the constructors only names
 * the node's place; the caller inserts the node itself.
 */
@SuppressWarnings("serial")
public abstract class LazyTreeNode extends DefaultMutableTreeNode implements Comparable
{
    /** Set once the children have been fetched (or need no fetch). */
    protected boolean loaded;

    protected ApiClient client;

    /** Nodes of a load in progress. */
    protected ArrayList pending = new ArrayList();

    public LazyTreeNode(MutableTreeNode parent, ApiClient client) {
        this.client = client;
    }

    public LazyTreeNode(MutableTreeNode parent, String name, ApiClient client, DSOperator operator) {
        this(parent, client);
        setName(name);
    }

    /** Fetches the children unless they are loaded; the default has nothing to fetch. */
    protected void ensureLoaded() {
        loaded = true;
    }

    /** Called by the tree before the node expands. */
    public void load() {
        ensureLoaded();
    }

    /** An empty request of the kind the tree nodes send. */
    protected ApiMessage createMessage() {
        return new TreeListRequest();
    }

    /** A loaded level is complete: its children are put in order. */
    protected void finishLoad(MutableTreeNode node) {
        if (node instanceof LazyTreeNode) {
            LazyTreeNode lazy = (LazyTreeNode) node;
            if (lazy.children != null)
                Collections.sort(lazy.children);
        }
    }

    protected void fireLoaded(LazyTreeNode node) {
        finishLoad(node);
    }

    /** Reloads this node from the server through the nearest node that loads asynchronously. */
    public void refresh(JTree tree) {
        for (TreeNode n = this; n != null; n = n.getParent()) {
            if (n instanceof AsyncTreeNode) {
                ((AsyncTreeNode) n).reloadAsync(tree);
                return;
            }
        }
    }

    public ApiClient client() {
        return client;
    }

    public void setName(String name) {
        setUserObject(name);
    }

    /** A node that has not loaded yet may have children, so it shows an expander. */
    @Override
    public boolean isLeaf() {
        return loaded && getChildCount() == 0;
    }

    @Override
    public int compareTo(Object obj) {
        return String.valueOf(this).compareToIgnoreCase(String.valueOf(obj));
    }
}
