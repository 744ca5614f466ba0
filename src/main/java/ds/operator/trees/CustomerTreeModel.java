package ds.operator.trees;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;

/**
 * The model of the console's tree: a RootNode holding one CustomerRoot per server connection.
 */
@SuppressWarnings("serial")
public final class CustomerTreeModel extends javax.swing.tree.DefaultTreeModel
{
    private final DSOperator operator;

    public CustomerTreeModel(DSOperator operator) {
        super(new RootNode());
        this.operator = operator;
    }

    /** The customer root of the connection, loaded; created and inserted when there is none. */
    public synchronized CustomerRoot buildRoot(ApiClient client) {
        RootNode rootNode = (RootNode) getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            CustomerRoot root = (CustomerRoot) rootNode.getChildAt(i);
            if (root.client == client)
                return root;
        }
        Object name = client.getProperties().get("MachineName");
        CustomerRoot root = new CustomerRoot(rootNode, client, operator, String.valueOf(name));
        root.ensureLoaded();
        insertNodeInto(root, rootNode, rootNode.getChildCount());
        return root;
    }

    /** Drops the connection's customer root with everything loaded below it and builds it anew. */
    public synchronized CustomerRoot rebuildRoot(ApiClient client) {
        removeRoot(client);
        return buildRoot(client);
    }

    public synchronized void removeRoot(ApiClient client) {
        RootNode rootNode = (RootNode) getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            CustomerRoot root = (CustomerRoot) rootNode.getChildAt(i);
            if (root.client == client) {
                removeNodeFromParent(root);
                return;
            }
        }
    }

    /** Forgets the folders and items loaded below every client; they load again on expand. */
    public synchronized void unloadProducts() {
        RootNode rootNode = (RootNode) getRoot();
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            CustomerRoot root = (CustomerRoot) rootNode.getChildAt(i);
            for (int c = 0; c < root.getChildCount(); c++) {
                CustomerNode customer = (CustomerNode) root.getChildAt(c);
                for (int p = 0; p < customer.getChildCount(); p++) {
                    ProductNode product = (ProductNode) customer.getChildAt(p);
                    if (product.loaded) {
                        product.removeAllChildren();
                        product.loaded = false;
                        nodeStructureChanged(product);
                    }
                }
            }
        }
    }
}
