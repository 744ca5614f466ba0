/*
 * Second level of the backup-set tree. An account node sends a level 1 SelectSetRequest keyed by
 * its id. Each answered item becomes an owner node that carries the account id down, so the owner
 * can send its own level 2 request.
 */
package ds.operator.trees.selectset;

import ds.api.AccountItem;
import ds.api.SelectSetRequest;
import ds.api.abstractapi.ApiClient;
import ds.operator.trees.LazyTreeNode;

import javax.swing.tree.MutableTreeNode;

/**
 * An account of the backup-set tree; its children are the account's owners (level 1).
 */
public final class SelectSetAccountNode extends SelectSetLevelNode {

    public long accountId;
    public String code = "";
    String name = "";

    public SelectSetAccountNode(MutableTreeNode parent, ApiClient client) {
        super(parent, client);
    }

    @Override
    final void prepare(SelectSetRequest msg) {
        msg.level = 1;
        msg.accountId = accountId;
    }

    @Override
    final LazyTreeNode child(AccountItem item) {
        SelectSetOwnerNode node = new SelectSetOwnerNode(this, client);
        node.accountId = accountId;
        node.code = item.ownerCode;
        return node;
    }

    @Override
    public final String toString() {
        // Shows the name followed by the account code in parentheses; for example, name Sales and
        // code 42 give "Sales (42)".
        return name + " (" + code + ")";
    }
}
