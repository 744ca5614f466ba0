package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.operator.trees.LazyTreeNode;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * A node of the backup-set tree whose children are one level of SelectSetRequest.LIST. The
 * children load on first access: the dialog's tree and its Find walk unexpanded nodes.
 */
abstract class SelectSetLevelNode extends LazyTreeNode {

    SelectSetLevelNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    /** Sets the level and keys of the children's request. */
    abstract void prepare(SelectSetRequest msg);

    /** The child node of one answered item. */
    abstract LazyTreeNode child(AccountItem item);

    @Override
    public final int getChildCount() {
        ensureLoaded();
        return super.getChildCount();
    }

    @Override
    public final Enumeration children() {
        ensureLoaded();
        return super.children();
    }

    @Override
    protected final synchronized void ensureLoaded() {
        if (loaded)
            return;
        loaded = true;
        SelectSetRequest msg = new SelectSetRequest();
        prepare(msg);
        try {
            client.send(msg, SelectSetRequest.LIST);
        } catch (Exception e) {
            ErrorLogger.log(e);
            loaded = false;
            return;
        }
        for (int i = 0; i < msg.items.size(); i++) {
            add(child((AccountItem) msg.items.get(i)));
        }
    }
}
