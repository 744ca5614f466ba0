package ds.api.abstractapi;

import java.io.Serializable;

/**
 * Header of a message: protocol version, the client's sequence number of the request, and whether
 * the server sends more replies to the same request.
 */
public class ApiHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    public int version;
    public long sequence;
    public boolean more;
}
