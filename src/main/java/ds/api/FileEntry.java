package ds.api;

import java.io.Serializable;

/**
 * One record range of a restored file, as listed by FileListRequest.
 */
public class FileEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long kind;
    public long offset;
    public long length;
}
