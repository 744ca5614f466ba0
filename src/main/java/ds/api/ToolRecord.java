package ds.api;

import java.io.Serializable;

/**
 * The enabled tools of a client: toolFlags is a 32-bit little-endian bit set, plus the tool counts and sizes.
 */
public class ToolRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public byte[] toolFlags = new byte[4];
    public double localOnlyGb;
    public long vdrLocal;
    public long vdrRemote;
    public long vmrepCount;
    public double vmrepNativeGb;
}
