package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Creates or renames a folder on a virtualization server; resultCode 0 means success.
 */
public class UpdateFolderMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall UPDATE_FOLDER = new ApiCall("UPDATE_FOLDER", 1);
    public static final ApiCall LIST_FOLDERS = new ApiCall("LIST_FOLDERS", 2);

    public long serverId;
    public long ownerId;
    public String path = "";
    public long resultCode;
}
