package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.operator.trees.LazyTreeNode;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * An owner within an account; its children are the owner's backup sets (level 2).
 */
public final class SelectSetOwnerNode extends LazyTreeNode {

    long accountId;
    public String code = "";

    public SelectSetOwnerNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    /** The children load on first access: the dialog's tree and its Find walk unexpanded nodes. */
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
        msg.level = 2;
        msg.accountId = accountId;
        msg.ownerCode = code;
        try {
            client.send(msg, SelectSetRequest.LIST);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        for (int i = 0; i < msg.items.size(); i++) {
            AccountItem item = (AccountItem) msg.items.get(i);
            SelectSetClientNode node = new SelectSetClientNode(this, client);
            node.clientId = item.clientId;
            node.name = item.clientName;
            add(node);
        }
    }

    @Override
    public final String toString() {
        return code;
    }
}
