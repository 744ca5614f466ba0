/*
 * Tree node for one customer, holding its products as ProductNode children. CustomerRoot creates
 * it, fills its fields and adds its products while rebuilding, so the node starts out marked
 * loaded. When it loads or reloads on its own, it fetches the full level-0 list and keeps only the
 * entries carrying its own customerId. Its flags and status are the low and high 16 bits of an
 * entry's flags word.
 */
package ds.operator.trees;

import ds.api.TreeEntry;
import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.ErrorLogger;
import ds.util.locale.ClientNoComparator;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * J tree node representing a client in the repository.
 * 
 */
@SuppressWarnings("serial")
public final class CustomerNode extends AsyncTreeNode
{
    public String name;

    public String code;

    public long customerId;

    public long flags;

    /**
     * Bits 16 to 31 of the entry's flags word. For example, entry flags 0x00800003 give status
     * 0x0080, the bit isLocked tests.
     */
    public long status;

    public CustomerNode(CustomerRoot parent, ApiClient client) {
        super(parent, client);

        // Products are filled in by the root node
        loaded = true;
    }

    @Override
    public final int compareTo(Object obj) {
        if (obj instanceof CustomerNode) {
            CustomerNode other = (CustomerNode) obj;
            return ClientNoComparator.compareObjects(code, other.code);
        }

        return super.compareTo(obj);
    }

    /**
     * True only when bit 0x80 of status is set: status 0x81 is locked, 0x01 is not.
     */
    public final boolean isLocked(){
    	if((status & 0x80) != 0){
    		return true;
    	}
    	return false;
    }
    
    @Override
    protected final void ensureLoaded() {
        // loaded is set before fetching, so a re-entrant call returns at once. Because the
        // constructor already sets loaded, this fetches only after loaded has been cleared.
        if (loaded)
            return;
        loaded = true;
        applyData(fetchData());
    }

    @Override
    protected final ApiMessage fetchData() {
        TreeListRequest msg = new TreeListRequest();
        // Level 0 is the same whole-list request CustomerRoot makes; applyData filters the reply
        // down to this customer.
        msg.level = 0;
        try {
            client.request(msg, TreeListRequest.TYPE);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        // A failed request is only logged, and the reply is returned as it stands, so applyData
        // works with whatever items it holds.
        return msg;
    }

    @Override
    protected final void applyData(ApiMessage mMsg) {
        final TreeListRequest msg = (TreeListRequest) mMsg;

        pending.clear();
        // A reload replaces the products instead of adding them a second time.
        removeAllChildren();

        // Keyed by product name, so repeated entries with the same name add one product, and the
        // first entry's fields win. For example, two Widget entries with ids 5 and 9 give one node
        // with productId 5.
        Map products = new HashMap();
		for (int j = 0; j < msg.items.size(); j++) {
		    final TreeEntry item = (TreeEntry) msg.items.get(j);
			// Is this one for us?
			if (item.customerId != customerId)
			    continue;
	    
			ProductNode prod = (ProductNode) products.get(item.name);
			if (prod == null) {
                // Blank or whitespace-only names add no product.
                if(item.name.trim().length()<=0) 
                    continue;
			    prod = new ProductNode(this, client);
			    prod.applyData(createMessage());
			
			    prod.productId = item.entryId;
			    prod.quantity = item.quantity;
			    prod.statusFlags = item.statusFlags;
			    prod.state = (item.statusFlags & 0x80) != 0 ? 2 : 1;
                prod.stock = item.stock;
			    prod.name = item.name;
			    prod.code = item.productCode;
			    prod.customerId = customerId;
			    prod.owner = this;
			    insert(prod, getChildCount());
			    products.put(prod.name, prod);
			}
		}
	
		finishLoad(this);
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CustomerNode) {
            CustomerNode other = (CustomerNode) obj;
            // Equality depends on customerId alone; name and code are ignored.
            if (other.customerId == customerId)
                return true;
            else
                return false;
        }

        return false;
    }

	/**
	 * Loads first, then returns the first product whose id matches or whose name equals prodName.
	 * Returns null when nothing matches.
	 */
	public final ProductNode findProduct(long prodId, String prodName) {
    	ensureLoaded();
	    Enumeration children = children();
	    while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof ProductNode) {
            	ProductNode product = (ProductNode) child;
            	// The name is compared with prodName; the product code field is not checked.
            	if ((product.productId == prodId) || product.name.equals(prodName)){
	                return product;
            	}
            }
	    }
	    return null;
	    
   }
}
