package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.operator.trees.LazyTreeNode;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

/**
 * Hidden root of the backup-set tree; its children are the accounts (level 0).
 */
public final class SelectSetRootNode extends LazyTreeNode {

    public SelectSetRootNode(MutableTreeNode parent, ApiClient client) {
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
        msg.level = 0;
        try {
            client.send(msg, SelectSetRequest.LIST);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        for (int i = 0; i < msg.items.size(); i++) {
            AccountItem item = (AccountItem) msg.items.get(i);
            SelectSetAccountNode node = new SelectSetAccountNode(this, client);
            node.accountId = item.accountId;
            node.code = item.accountNo;
            node.name = item.accountName;
            add(node);
        }
    }
}
