package ds.operator.reports.dlg.blmtree;

import ds.api.ApiObject;
import ds.api.ApiRequest;

/**
 * Provides data for a tree group node
 */
public final class GroupNode extends ds.operator.trees.LazyTreeNode {

    /** holds group information */
    public ApiObject group;
    
    private java.awt.Component owner;
    
    /**
     * Creates the node
     * 
     * @param parent
     *            parent node
     * @param client
     *            client used to load the items
     * @param msg
     *            group information
     * @param owner owner for message dialogs
     */
    public GroupNode(MachineNode parent, ds.api.abstractapi.ApiClient client, ApiObject msg, java.awt.Component owner) {
        super(parent, client);
        this.group = msg;
        this.owner = owner;
    }

    /**
     * Loads items belonging to this group
     */
    @Override
    public final void load() {
        if (loaded)
            return;
        // Set before fetching, so a load that errors or throws is never retried for this node.
        loaded = true;
        
        try {
            ds.api.abstractapi.ApiClient client = client();

            ApiRequest q = new ApiRequest();
            // Items are requested for this group through its id.
            q.parentId = group.id;
            
            client.fetch(q, ds.api.ApiRequest.ITEMS);
            int res = ds.errmsg.MessageDialogs.showApiError(owner, q);
            // A result of 1 ends the load with no children and without fireLoaded.
            if (res == 1)
                return;
            
            for (int i = 0; i < q.results.size(); i++) {
                ApiObject v = (ApiObject) q.results.get(i);
                // Children keep the order in which the results arrive.
                this.insert(new ItemNode(this, client, v), i);
            }
            
            fireLoaded(this);
        } catch (Exception t) {
            ds.errmsg.ErrorLogger.log(t);
        }
    }

    /**
     * Compares two nodes
     * 
     * @param o
     *            object to compare to
     */
    @Override
    public final int compareTo(Object o) {
        if (o instanceof GroupNode) {
            return ds.util.locale.ClientNoComparator.compare(group.name, ((GroupNode) o).group.name);
        }
        return super.compareTo(o);
    }

    /**
     * Returns string representation
     */
    @Override
    public final String toString() {
        // For example, name "Press" with id 7 shows as "Press (7)".
        return group.name + " (" + group.id + ")";
    }

}
