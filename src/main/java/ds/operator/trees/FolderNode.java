/*
 * Tree node for one folder under a category, filled by ProductNode from a list entry. Its identity
 * comes from entryId, while ordering, equality and display all use name. It keeps a full path
 * built from the customer, product and entry ids, and a time range read from the entry's header.
 */
package ds.operator.trees;

import ds.api.abstractapi.ApiClient;
import ds.util.locale.ClientNoComparator;

import java.util.Date;

@SuppressWarnings("serial")
public final class FolderNode extends LazyTreeNode
{
    public long entryId;

    public String name;

    public String label;

    public int flags;

    public String fullPath;

    public String description;

    public long size;

    public boolean readOnly;

    Date modifiedDate;

    long startTime;

    long endTime;

    long duration;

    /**
     * The product that built this folder, not its tree parent, which is a category.
     */
    public ProductNode parent;

    public FolderNode(CategoryNode parent, ApiClient client) {
        super(parent, client);
    }

    @Override
    public final int compareTo(Object obj) {
        if (obj instanceof FolderNode) {
            FolderNode other = (FolderNode) obj;
            return ClientNoComparator.compareObjects(name, other.name);
        }

        return super.compareTo(obj);
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FolderNode) {
            FolderNode other = (FolderNode) obj;
            return other.name.equals(name);
        }

        return false;
    }

    /**
     * Stores the range taken from the entry header's two sums; ProductNode always passes a
     * duration of 0.
     */
    public final void setTimes(long min, long max, long duration) {
        this.startTime = min;
        this.endTime = max;
        this.duration = duration;
    }
}
