package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * A file restore prepared by the server: OP_STATUS polls its state (0 pending, 1 processing, 2 ready)
 * and progress in percent; the ids name the file for the download.
 */
public class RestoreRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall OP_STATUS = new ApiCall("OP_STATUS", 1);
    /** Starts the restore of object fileId of storagePath; the reply carries the new sessionId. */
    public static final ApiCall OP_START = new ApiCall("OP_START", 2);

    public String storagePath = "";

    public long sessionId;
    public long volume;
    public long folderId;
    public long fileId;
    public long parentId;
    public String name = "";
    public long flags;
    public long state;
    public double progress;
}
