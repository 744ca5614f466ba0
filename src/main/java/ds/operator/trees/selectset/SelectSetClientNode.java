package ds.operator.trees.selectset;

import ds.api.abstractapi.ApiClient;
import ds.operator.trees.LazyTreeNode;

import javax.swing.tree.MutableTreeNode;

/**
 * A backup set: the leaf that SelectSetDialog lets the user choose.
 */
public final class SelectSetClientNode extends LazyTreeNode {

    public long clientId;
    String name = "";

    public SelectSetClientNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
        loaded = true;
    }

    @Override
    public final String toString() {
        return name;
    }
}
