/*
 * Top of the backup-set tree. Its level 0 request carries no keys. Each answered item becomes a
 * SelectSetAccountNode holding the account's id, number and name, which the next level's request
 * and label use.
 */
package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.operator.trees.LazyTreeNode;

import javax.swing.tree.MutableTreeNode;

/**
 * Hidden root of the backup-set tree; its children are the accounts (level 0).
 */
public final class SelectSetRootNode extends SelectSetLevelNode {

    public SelectSetRootNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    @Override
    final void prepare(SelectSetRequest msg) {
        msg.level = 0;
    }

    @Override
    final LazyTreeNode child(AccountItem item) {
        SelectSetAccountNode node = new SelectSetAccountNode(this, client);
        node.accountId = item.accountId;
        node.code = item.accountNo;
        node.name = item.accountName;
        return node;
    }
}
