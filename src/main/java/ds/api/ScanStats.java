package ds.api;

import java.io.Serializable;

/**
 * One row (or the total) of a statistical scan: file, size, master and delta counts of one size range.
 */
public class ScanStats implements Serializable {

    private static final long serialVersionUID = 1L;

    public long key;
    public long bound;
    public long files;
    public long protectedSize;
    public long storedSize;
    public long dsSize;
    public long libraries;
    public long masters;
    public long masterSize;
    public long deltas;
    public long deltaSize;
    public long deltaRatioPart;
    public long deltaRatioTotal;
    public long blocks;
    public long newBlocks;
    public long clusters;
    public long twins;
    public double generations;
}
