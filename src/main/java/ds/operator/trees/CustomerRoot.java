/*
 * Top of the customer tree. It fetches one flat list of entries, groups it into customer nodes
 * with product children, and keeps that tree current as server events arrive. handleEvent maps
 * each event type to one of three actions: a full reload, a reload of one customer or product, or
 * an in-place refresh of fields. It uses findCustomer and findProductIn to locate the node. A
 * refresh refetches the full list synchronously on the calling thread and copies fields from the
 * matching entry, while reloads go through reloadAsync. Most methods synchronize on this root, so
 * lookups and rebuilds do not interleave.
 */
package ds.operator.trees;

import ds.api.TreeEntry;
import ds.api.TreeEvent;
import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.ErrorLogger;
import ds.operator.DSOperator;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public final class CustomerRoot extends AsyncTreeNode
{
    /**
     * Shown as the node's text and the only field equals compares.
     */
    public String code;

    public CustomerRoot(RootNode parent, ApiClient client, DSOperator operator, String code) {
        super(parent, "Customer Root", client, operator);
        this.code = code;
    }

    // Load the full customer and product list once
    @Override
    protected final synchronized void ensureLoaded() {
        if (loaded)
            return;
        // Marked before fetching, so a later call does not fetch again, even when the first
        // request failed.
        loaded = true;

        ApiMessage msg = fetchData();

        applyData(msg);
    }

    @Override
    protected final synchronized ApiMessage fetchData() {
        TreeListRequest msg = new TreeListRequest();
        // Level 0 asks for the flat list that applyData groups into customers and products.
        msg.level = 0;
        try {
            client.request(msg, TreeListRequest.TYPE);
        }
        catch (Exception e) {
            // The error is only logged; the reply is returned as it stands.
            ErrorLogger.log(e);
        }
        return msg;
    }

    // Remove all customer nodes + children, then add received customers +
    // children
    @Override
    protected final synchronized void applyData(ApiMessage mMsg) {

        TreeListRequest msg = (TreeListRequest) mMsg;

        // Just swipe it all clean - add just the right bits back
        // The root is cleared completely before rebuilding.
        while (getChildCount() > 0)
            remove(0);

        // Customers are keyed by displayName. Products are keyed by customer and name, so the same
        // product name may appear under different customers.
        Map customers = new HashMap();
        Map products = new HashMap();

        for (int i = 0; i < msg.items.size(); i++) {
            final TreeEntry item = (TreeEntry) msg.items.get(i);
            CustomerNode customer = (CustomerNode) customers.get(item.displayName);
            // The customer is created from the first entry carrying its displayName, before the
            // blank-name check below. A customer whose entries all have blank product names
            // therefore still appears, with no products.
            if (customer == null) {
                customer = new CustomerNode(this, client);
                customer.applyData(createMessage());

                customer.customerId = item.customerId;
                // The entry's flags word is split into two parts: the low 16 bits go to flags and
                // the high 16 bits to status. For example, 0x00800003 gives flags 0x0003 and
                // status 0x0080.
                customer.flags = item.flags & 0x0000FFFF;
                customer.code = item.code;
                customer.name = item.displayName;
                customer.status = ((item.flags >> 0x10) & 0xFFFF);
                insert(customer, getChildCount());
                customers.put(customer.name, customer);
            }

            // Lists compare by contents, so Arrays.asList("Acme", "Widget") built twice finds the
            // same product.
            ProductNode prod = (ProductNode) products.get(Arrays.asList(customer.name, item.name));
            if (prod == null) {
                if(item.name.trim().length()<=0) 
                    continue;
                prod = new ProductNode(customer, client);
                prod.applyData(createMessage());
            
                prod.productId = item.entryId;
                prod.quantity = item.quantity;
                prod.statusFlags = item.statusFlags;
                prod.state = (item.statusFlags & 0x80) != 0 ? 2 : 1;
                prod.stock = item.stock;
                prod.name = item.name;
                prod.customerId = customer.customerId;
                prod.code = item.productCode;
                prod.owner = customer;
                customer.insert(prod, customer.getChildCount());
                products.put(Arrays.asList(customer.name, prod.name), prod);
            }
        }

        // Refresh view
        refreshView();
    }

    private synchronized void refreshView() {
        finishLoad(this);
    }

    @Override
    public final String toString() {
        return code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CustomerRoot) {
            CustomerRoot other = (CustomerRoot) obj;
            return other.code.equals(code);
        }

        return false;
    }

    // Will search for 1st customer with that id or name
    public final synchronized CustomerNode findCustomer(long customerId, String name) {
        // Loads the list if needed, then returns the first child in order whose id or name
        // matches. If one customer matches the id and another the name, whichever comes first is
        // returned.
        ensureLoaded();

        Enumeration children = children();
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof CustomerNode) {
                CustomerNode customer = (CustomerNode) child;
                if ((customer.customerId == customerId) || customer.name.equals(name))
                    return customer;
            }
        }
        return null;
    }

    // Will search for the 1st matching prod, or null
    public final synchronized ProductNode findProductIn(long customerId, String customer, long prodId, String prod) {
        // If customer not known, search in all
        if ((customerId > 0L) || ((customer != null) && (customer.length() > 0))) {
            CustomerNode parent = findCustomer(customerId, customer);

            if (parent == null)
                return null;

            return parent.findProduct(prodId, prod);
        }

        // Customers are scanned in child order and the first match is returned. This path skips
        // ensureLoaded on the root, though each customer's findProduct loads that customer.
        ProductNode found = null;
        Enumeration children = children();
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof CustomerNode) {
                CustomerNode cust = (CustomerNode) child;
                found = cust.findProduct(prodId, prod);
                if (found != null)
                    return found;
            }
        }
        return found;
    }

    // Find customer by id, then refresh it's properties if the code is unchanged
    private synchronized void refreshCustomer(JTree tree, final CustomerNode customer) {
        // Fetches the full list on the calling thread. If no entry carries this customerId,
        // nothing changes.
        ApiMessage msg = fetchData();
        Iterator i = msg.items.iterator();
        while (i.hasNext()) {
            TreeEntry item = (TreeEntry) i.next();
            if (item.customerId == customer.customerId) {
                // If code's the same, return found customer
                if (customer.code.equals(item.code)) {
                    customer.customerId = item.customerId;
                    customer.flags = item.flags & 0x0000FFFF;
                    customer.code = item.code;
                    customer.name = item.displayName;
                    customer.status = ((item.flags >> 0x10) & 0xFFFF);
                    ((DefaultTreeModel) tree.getModel()).nodeChanged(customer);
                    return;
                }
                // Customer code changed, thus re-do own tree.
                reloadAsync(tree);
                return;
            }
        }
    }

    /**
     * Matches the entry on productId. That same entry also refreshes the owning customer's fields.
     * A product the server no longer lists leaves the tree: its customer reloads.
     */
    private synchronized void refreshProduct(JTree tree, final ProductNode product) {
        ApiMessage msg = fetchData();
        Iterator i = msg.items.iterator();
        while (i.hasNext()) {
            TreeEntry item = (TreeEntry) i.next();
            // Matched on entryId alone. The first such entry also overwrites the owner's fields,
            // customerId included, whichever customer it lists.
            if (item.entryId == product.productId) {
                product.productId = item.entryId;
                product.quantity = item.quantity;
                product.statusFlags = item.statusFlags;
                product.state = (item.statusFlags & 0x80) != 0 ? 2 : 1;
                product.stock = item.stock;
                product.name = item.name;
                product.code = item.productCode;

                ((DefaultTreeModel) tree.getModel()).nodeChanged(product);

                product.owner.customerId = item.customerId;
                product.owner.flags = item.flags & 0x0000FFFF;
                product.owner.code = item.code;
                product.owner.name = item.displayName;
                product.owner.status = ((item.flags >> 0x10) & 0xFFFF);
                ((DefaultTreeModel) tree.getModel()).nodeChanged(product.owner);

                return;
            }
        }
        product.owner.reloadAsync(tree);
    }

    // Handle tree events by refreshing the affected nodes
    public final synchronized void handleEvent(JTree tree, TreeEvent event) {
        // Types are fixed numbers. A type not listed below is ignored, and so is any case whose
        // node is not found and that has no fallback.
        switch ((int)event.type) {
        case 0:
            // Types 0, 3 and 5 rebuild the whole tree.
            reloadAsync(tree);
            return;

        case 1: {
            CustomerNode customer = findCustomer(event.customerId,
                event.customerName);
            if (customer != null) {
                // Type 1 reloads the customer's products in the background, then refreshes its own
                // fields right away. That refresh may itself rebuild the root when the code has
                // changed.
                customer.reloadAsync(tree);
                refreshCustomer(tree, customer);
                return;
            }
            break;
        }

        case 2: {
            ProductNode product = findProductIn(event.customerId,
                event.customerName, event.productId, event.productName);
            if (product != null) {
                // Type 2 reloads the product's categories in the background, then refreshes its
                // fields and its owner's.
                product.reloadAsync(tree);
                refreshProduct(tree, product);
                return;
            }
            break;
        }

        case 3:
        case 5:
            reloadAsync(tree);
            return;

        case 4: {
            CustomerNode customer = findCustomer(event.customerId,
                event.customerName);
            if (customer != null) {
                // Type 4 updates the customer's fields only; its products stay as they are.
                refreshCustomer(tree, customer);
                return;
            }
            break;
        }

        case 6:
        case 8: {
            CustomerNode customer = findCustomer(event.customerId,
                event.customerName);
            if (customer != null) {
                customer.reloadAsync(tree);
                refreshCustomer(tree, customer);
                return;
            }
            // Types 6 and 8 fall back to a full reload when the customer cannot be found.
            reloadAsync(tree);
            return;
        }

        case 7: {
            ProductNode product = findProductIn(event.customerId,
                event.customerName, event.productId, event.productName);
            // Type 7 refreshes the fields of the product and its owner without reloading the
            // product's children.
            if (product != null)
                refreshProduct(tree, product);
            break;
        }

        case 9: {
            ProductNode product = findProductIn(event.customerId,
                event.customerName, event.productId, event.productName);
            if (product != null) {
                product.reloadAsync(tree);
                // Type 9 reloads the product's children and refreshes the owning customer rather
                // than the product itself.
                refreshCustomer(tree, product.owner);
                return;
            }
            break;
        }

        default:
            break;
        }
    }
}
