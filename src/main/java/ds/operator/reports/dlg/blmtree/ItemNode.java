package ds.operator.reports.dlg.blmtree;

import ds.api.ApiObject;

/**
 * Provides data for an item node
 */
public final class ItemNode extends ds.operator.trees.LazyTreeNode {

    /** holds item information */
    public ApiObject item;
    
    /**
     * Creates the node
     * 
     * @param parent
     *            parent node
     * @param client
     *            client of the parent node
     * @param msg
     *            item information
     */
    public ItemNode(ds.operator.trees.LazyTreeNode parent, ds.api.abstractapi.ApiClient client, ApiObject msg) {
        super(parent, client);
        this.item = msg;
        // Items have no children to fetch, so the node starts out loaded.
        this.loaded = true;
    }

    /**
     * Compares two nodes
     * 
     * @param o
     *            object to compare to
     */
    @Override
    public final int compareTo(Object o) {
        // Items sort by number; other node types use the inherited order.
        if (o instanceof ItemNode) {
            return ds.util.locale.ClientNoComparator.compare(item.number, ((ItemNode) o).item.number);
        }
        return super.compareTo(o);
    }

    /**
     * Returns string representation
     */
    @Override
    public final String toString() {
        // An empty name shows the number alone; number "A12" with name "Bolt" shows "A12 - Bolt".
        if (item.name.length() > 0) {
            return item.number + " - " + item.name;
        }
        return item.number;
    }

}
