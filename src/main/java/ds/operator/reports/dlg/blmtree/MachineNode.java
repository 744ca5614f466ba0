package ds.operator.reports.dlg.blmtree;

import ds.api.ApiObject;
import ds.api.ApiRequest;
import ds.operator.reports.dlg.ReportDialog;

import java.awt.Component;

import javax.swing.tree.MutableTreeNode;

/**
 * Provides data for a machine tree node
 */
public final class MachineNode extends ds.operator.trees.LazyTreeNode {

    /** when set, items are loaded directly under the machine instead of groups */
    public boolean grouped;
    
    private Component owner;

    /**
     * Creates the node
     *
     * @param parent     parent node
     * @param client     client of the machine
     * @param owner      owner for message dialogs
     */
    public MachineNode(MutableTreeNode parent, ds.api.abstractapi.ApiClient client, ReportDialog owner) {
        super(parent, client);
        // The node label comes from the client's "MachineName" property.
        this.setName((String) client.getProperties().get("MachineName"));
        this.owner = owner;
        
    }

    /**
     * Loads child nodes under the machine
     */
    @Override
    public final void load() {
        if (loaded) return;

        // Set before fetching, so a failed or thrown load leaves the machine empty and is not
        // retried.
        loaded = true;
        ds.api.abstractapi.ApiClient client = client();
        try {
            ds.api.abstractapi.ApiMessage q = new ApiRequest();
            if (grouped) {
                // Grouped machines list items directly, with no parentId on the request.
                client.fetch(q, ds.api.ApiRequest.ITEMS);
                int res = ds.errmsg.MessageDialogs.showApiError(owner, q);
                // A result of 1 stops before any child is added or fireLoaded runs.
                if (res == 1) return;
                
                for (int i = 0; i < q.results.size(); i++) {
                    ApiObject v = (ApiObject) q.results.get(i);
                    this.insert(new ItemNode(this, client, v), i);
                }
            } else {
                client.fetch(q, ds.api.ApiRequest.GROUPS);
                int res = ds.errmsg.MessageDialogs.showApiError(owner, q);
                if (res == 1) return;
                
                for (int i = 0; i < q.results.size(); i++) {
                    ApiObject v = (ApiObject) q.results.get(i);
                    // Each group node shares this client and dialog owner and fetches its own
                    // items when loaded.
                    this.insert(new GroupNode(this, client, v, owner), i);
                }
            }
            fireLoaded(this);
        } catch (Exception t) {
            ds.errmsg.ErrorLogger.log(t);
        }
    }
}
