/*
 * Tree node that groups a product's folders under one name, ordered by ClientNoComparator on that
 * name and equal to any category with the same name.
 */
package ds.operator.trees;

import ds.api.abstractapi.ApiClient;
import ds.util.locale.ClientNoComparator;

@SuppressWarnings("serial")
public final class CategoryNode extends LazyTreeNode
{
    /**
     * Set by ProductNode from an entry's code. ProductNode matches it trimmed and
     * case-insensitively, while equals here compares it exactly.
     */
    public String name = "";

    public ProductNode parentProduct;

    public CategoryNode(ProductNode parent, ApiClient client) {
        super(parent, client);
    }

    @Override
    public final int compareTo(Object obj) {
        if (obj instanceof CategoryNode) {
            CategoryNode other = (CategoryNode) obj;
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
        if (obj instanceof CategoryNode) {
            CategoryNode other = (CategoryNode) obj;
            return other.name.equals(name);
        }

        return false;
    }
}
