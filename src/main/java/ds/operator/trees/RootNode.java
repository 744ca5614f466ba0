package ds.operator.trees;

/**
 * The invisible root of the console's tree: one CustomerRoot per connected server below it.
 */
@SuppressWarnings("serial")
public final class RootNode extends LazyTreeNode
{
    public RootNode() {
        super(null, null);
        loaded = true;
    }
}
