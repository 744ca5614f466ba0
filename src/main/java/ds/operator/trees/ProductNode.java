/*
 * Tree node for one customer's product, whose children it builds from a level-2 list request.
 * Entries are grouped into categories by code, each category into folders by entryId, and each
 * folder into items by display name. It also caches this product's entry records, refetching them
 * from an entry list request once the cache is more than two minutes old. Rebuilding the children
 * marks the cache stale. The product counts as locked when its own status bit or its owner's is
 * set.
 */
package ds.operator.trees;

import ds.api.EntryListRequest;
import ds.api.EntryRecord;
import ds.api.TreeEntry;
import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.constants.FileHeader;
import ds.errmsg.ErrorLogger;
import ds.util.locale.ClientNoComparator;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.MutableTreeNode;

/**
 * Tree node representing a product of a customer.
 * 
 */
public final class ProductNode extends AsyncTreeNode
{
    public String name;

    public String code;

    public long productId;

    public long quantity;

    public long statusFlags;

    /** 2 when the client is locked (bit 0x80 of statusFlags), else 1. */
    public long state;

    public long stock;

    public long customerId;

    public CustomerNode owner;

    /**
     * Starts at the epoch, so the first lookupEntry always refreshes the cache.
     */
    private Date lastRefresh = new Date(0L); // 01.01.1970

    private HashMap cache = new HashMap(); // Long -> EntryRecord

    public ProductNode(CustomerNode parent, ApiClient client) {
        super(parent, client);
    }

    private static CategoryNode findCategory(String name, ProductNode node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof CategoryNode) {
                CategoryNode category = (CategoryNode) child;
                // The match is trimmed and case-insensitive, so " Tools" and "tools" are the same
                // category.
                if (category.name.trim().compareToIgnoreCase(name.trim()) == 0)
                    return category;
            }
        }
        return null;
    }
    
    /**
     * Locked when the owning customer is locked or when bit 0x80 of this product's statusFlags is
     * set.
     */
    public final boolean isLocked(){
		if(owner.isLocked()){
			return true;
		}else if((statusFlags & 0x80) != 0){
			return true;
		}
		return false;
	}

    private static FolderNode findFolder(long entryId, CategoryNode node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof FolderNode) {
                FolderNode folder = (FolderNode) child;
                if (folder.entryId == entryId)
                    return folder;
            }
        }
        return null;
    }

    /**
     * Folders and their items share entryId values. The first folder whose entryId equals itemId
     * is found across categories in order, and only that folder's children are searched.
     */
    public final ItemNode findItem(long itemId) {
        Enumeration children = children();
        FolderNode parent = null;
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof CategoryNode) {
                if ((parent = findFolder(itemId, (CategoryNode) child)) != null)
                    break;
            }
        }

        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                // The cast relies on applyData putting only ItemNode children into folders.
                ItemNode item = (ItemNode) parent.getChildAt(i);
                if (item.itemId == itemId)
                    return item;
            }
        }
        return null;
    }

    private static ItemNode findItemByName(String name, FolderNode node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            if (child instanceof ItemNode) {
                ItemNode item = (ItemNode) child;
                if (item.title.trim().compareToIgnoreCase(name.trim()) == 0)
                    return item;
            }
        }
        return null;
    }

    @Override
    protected final void ensureLoaded() {
        // Marked before fetching, so a re-entrant call returns at once.
        if (loaded)
            return;
        loaded = true;
        applyData(fetchData());
    }

    @Override
    protected final ApiMessage fetchData() {
        TreeListRequest msg = new TreeListRequest();
        try {
            msg.productName = name;
            // Level 2 plus this product's name, unlike the level-0 whole-list request of the
            // customer nodes.
            msg.level = 2;
            client.request(msg, TreeListRequest.TYPE);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return msg;
    }

    @Override
    protected final void applyData(ApiMessage mMsg) {
        TreeListRequest msg = (TreeListRequest) mMsg;

        if (getChildCount() != 0) {
            // Removed from the last index down, so the remaining indices stay valid.
            for (int i = getChildCount() - 1; i >= 0; i--)
                remove(i);
        }

        // So we know what platform we're on
        Integer platform = (Integer) client.getProperties().get("PlatformFlag");
        String delim = "\\";
        if (platform.intValue() == 2)
            delim = "/";

        for (int i = 0; i < msg.items.size(); i++) {
            TreeEntry item = (TreeEntry) msg.items.get(i);

            // An entry's code names its category. A new category is appended when no trimmed,
            // case-insensitive match exists.
            CategoryNode category = findCategory(item.code, this);
            if (category == null) {
                category = new CategoryNode(this, client);
                category.name = item.code;
                category.parentProduct = this;
                insert(category, getChildCount());
            }

            // Folders are keyed by entryId within the category, so each distinct entryId makes one
            // folder.
            FolderNode node = findFolder(item.entryId, category);
            if (node == null) {
                node = new FolderNode(category, client);
                node.flags = item.flags;
                node.entryId = item.entryId;
                node.label = item.code;
                node.name = item.name;
                node.description = item.displayName;
                node.fullPath = customerId + delim + productId + delim
                    + node.entryId;
                node.parent = this;
                node.size = item.customerId;
                // Any nonzero quantity marks the folder read-only.
                node.readOnly = (item.quantity != 0);

                // A header that fails to parse is logged, and the folder is still added without a
                // date or times.
                try {
                    FileHeader header = new FileHeader();
                    header.readFrom(item.headerData);
                    node.modifiedDate = header.startDate;
                    node.setTimes(header.sumFirstGroup(), header
                        .sumSecondGroup(), 0L);
                }
                catch (Exception e) {
                    ErrorLogger.log(e);
                }
                category.insert(node, category.getChildCount());
            }

            // Ok, now add the entry at hand
            ItemNode newItem = findItemByName(item.displayName, node);
            if (newItem == null) {
                // Constructed with the category as parent but inserted into the folder.
                newItem = new ItemNode(category, client);
                newItem.flags = item.flags;
                newItem.itemId = item.entryId;
                newItem.sku = item.code;
                newItem.name = item.name;
                newItem.title = item.displayName;
                newItem.fullPath = customerId + delim + productId + delim
                    + newItem.itemId;
                newItem.product = this;
                newItem.size = item.customerId;

                try {
                    FileHeader header = new FileHeader();
                    header.readFrom(item.headerData);
                    newItem.date = header.startDate;
                    newItem.setTimes(header.sumFirstGroup(), header
                        .sumSecondGroup(), 0L);
                }
                catch (Exception e) {
                    ErrorLogger.log(e);
                }
                node.insert(newItem, node.getChildCount());
            }
        }

        // finishLoad runs on this node and on every descendant, depth first.
        markLoaded(this);

        // Resetting to the epoch makes the next lookupEntry refetch, so the cache follows the
        // rebuilt tree.
        lastRefresh = new Date(0L);
    }

    private void markLoaded(MutableTreeNode node) {
        finishLoad(node);

        for (Enumeration children = node.children(); children
            .hasMoreElements();) {
            MutableTreeNode child = (MutableTreeNode) children.nextElement();
            markLoaded(child);
        }
    }

    @Override
    public final int compareTo(Object obj) {
        if (obj instanceof ProductNode) {
            ProductNode other = (ProductNode) obj;
            return ClientNoComparator.compareObjects(name, other.name);
        }

        return super.compareTo(obj);
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Returns the record for entryId, refetching every record of this product when the cache is
     * more than 120000 ms (two minutes) old. A lookup 150 s after the last refresh refetches,
     * while one at 90 s reads the cache. Returns null when the id is absent.
     */
    public final EntryRecord lookupEntry(long entryId) {
        Date now = new Date();
        EntryRecord ret = null;

        synchronized (cache) {
            if (now.getTime() - lastRefresh.getTime() > 120000L) {
                try {
                    EntryListRequest msg = new EntryListRequest();
                    msg.productName = name;
                    msg.detailed = false;

                    // Refresh all entries for this product
                    client.request(msg, EntryListRequest.TYPE);
                    Iterator i = msg.items.iterator();
                    // Cleared only after the request returns, so a failed request keeps the old
                    // records.
                    cache.clear();
                    while (i.hasNext()) {
                        EntryRecord entry = (EntryRecord) i.next();
                        Long key = Long.valueOf(entry.id);
                        cache.put(key, entry);
                        if (entry.id == entryId)
                            ret = entry;
                    }
                }
                catch (Exception ce) {
                    ErrorLogger.log(ce);
                }
                // Set even after a failure, so the next attempt to refetch waits another two
                // minutes.
                lastRefresh = now;
            }

            // A refetch may already have set ret. Otherwise the cached record is used: Long keys
            // compare by value, so new Long(entryId) finds entries stored with Long.valueOf.
            if (ret == null)
                ret = (EntryRecord) cache.get(new Long(entryId));
        }

        return ret;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ProductNode) {
            ProductNode cmp = (ProductNode) obj;
            // Equality depends on the exact name alone.
            return cmp.name.equals(name);
        }

        return false;
    }
}
