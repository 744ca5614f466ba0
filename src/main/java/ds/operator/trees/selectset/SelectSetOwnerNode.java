/*
 * Third level of the backup-set tree. prepare keys the level 2 request by two values: the account
 * id copied from the parent and this node's own owner code. child turns each answered item into a
 * leaf SelectSetClientNode holding the set's id and name.
 */
package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.operator.trees.LazyTreeNode;

import javax.swing.tree.MutableTreeNode;

/**
 * An owner within an account; its children are the owner's backup sets (level 2).
 */
public final class SelectSetOwnerNode extends SelectSetLevelNode {

    /**
     * Package-private; SelectSetAccountNode.child sets it right after construction, before any
     * load.
     */
    long accountId;
    public String code = "";

    public SelectSetOwnerNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    @Override
    final void prepare(SelectSetRequest msg) {
        msg.level = 2;
        msg.accountId = accountId;
        msg.ownerCode = code;
    }

    @Override
    final LazyTreeNode child(AccountItem item) {
        SelectSetClientNode node = new SelectSetClientNode(this, client);
        node.clientId = item.clientId;
        node.name = item.clientName;
        return node;
    }

    @Override
    public final String toString() {
        return code;
    }
}
