package ds.api;

import java.io.Serializable;

/**
 * One VDR restore record: a restore target with its VDR, server and datacenter; childCount records of
 * the same kind follow it in the reply.
 */
public class RestoreRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public String globalName = "";
    public String value = "";
    public String target = "";
    public String nodeName = "";
    public long serverId;
    public long vdrId;
    public long flags;
    public int childCount;
}
