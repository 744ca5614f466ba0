/*
 * Leaf node for one entry inside a folder, created by ProductNode with its date and times taken
 * from the entry's header. It sorts and displays by title but is equal to any item with the same
 * itemId, so two items can be equal yet sort apart.
 */
package ds.operator.trees;

import ds.api.abstractapi.ApiClient;
import ds.util.locale.ClientNoComparator;

import java.util.Date;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
public final class ItemNode extends LazyTreeNode
{
    public long itemId;

    public String name;

    public String sku;

    public int flags;

    public String fullPath;

    public String title;

    public long size;

    Date date;

    long startTime;

    long endTime;

    long duration;

    public ProductNode product;

    ImageIcon icon;

    // Leaf
    public ItemNode(CategoryNode parent, ApiClient client) {
        super(parent, client);
        loaded = true;
    }

    @Override
    public final int compareTo(Object obj) {
        if (obj instanceof ItemNode) {
            ItemNode other = (ItemNode) obj;
            return ClientNoComparator.compareObjects(title, other.title);
        }

        return super.compareTo(obj);
    }

    @Override
    public final String toString() {
        return title;
    }

    /**
     * Stores the range taken from the entry header's two sums; ProductNode always passes 0 for
     * dur.
     */
    public final void setTimes(long min, long max, long dur) {
        this.startTime = min;
        this.endTime = max;
        this.duration = dur;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ItemNode) {
            ItemNode other = (ItemNode) obj;
            if (other.itemId == itemId)
                return true;
            else
                return false;
        }

        return false;
    }
}
