package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Downloads a restored file in chunks: OP_OPEN (reply totalSize), OP_READ (reply chunk, from offset
 * received), OP_CLOSE.
 */
public class DownloadRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall OP_OPEN = new ApiCall("OP_OPEN", 1);
    public static final ApiCall OP_READ = new ApiCall("OP_READ", 2);
    public static final ApiCall OP_CLOSE = new ApiCall("OP_CLOSE", 3);

    public long sessionId;
    public long volume;
    public long folderId;
    public long fileId;
    public long parentId;
    public String name = "";
    public long flags;
    public long received;
    public long chunkSize;
    public long requestType;
    public long totalSize;
    public byte[] chunk = new byte[0];
}
