package ds.api;

import java.io.Serializable;

/**
 * Usage statistics of one customer or client: backed-up size and free space.
 */
public class StatsEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long backedUp;
    public long maxFree;
    public long minFree;
}
