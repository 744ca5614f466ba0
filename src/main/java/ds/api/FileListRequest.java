package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the record ranges of a restored file; the reply's entries are FileEntry.
 */
public class FileListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall OP_LIST = new ApiCall("OP_LIST", 1);

    public long sessionId;
    public long volume;
    public long folderId;
    public long fileId;
    public long parentId;
    public String name = "";
    public long flags;
}
