package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.operator.trees.LazyTreeNode;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * An account of the backup-set tree; its children are the account's owners (level 1).
 */
public final class SelectSetAccountNode extends LazyTreeNode {

    public long accountId;
    public String code = "";
    String name = "";

    public SelectSetAccountNode(MutableTreeNode parent, ApiClient client) {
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
        msg.level = 1;
        msg.accountId = accountId;
        try {
            client.send(msg, SelectSetRequest.LIST);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        for (int i = 0; i < msg.items.size(); i++) {
            AccountItem item = (AccountItem) msg.items.get(i);
            SelectSetOwnerNode node = new SelectSetOwnerNode(this, client);
            node.accountId = accountId;
            node.code = item.ownerCode;
            add(node);
        }
    }

    @Override
    public final String toString() {
        return name + " (" + code + ")";
    }
}
