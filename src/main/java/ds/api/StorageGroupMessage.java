package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The web portal storage groups: LIST answers results of StorageGroup, GET_CURRENT the current one,
 * SET makes groupId (0 = default) current; ADD and UPDATE take the StorageGroup in items, DELETE
 * removes groupId.
 */
public class StorageGroupMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall GET_CURRENT = new ApiCall("GET_CURRENT", 2);
    public static final ApiCall SET = new ApiCall("SET", 3);
    public static final ApiCall ADD = new ApiCall("ADD", 4);
    public static final ApiCall UPDATE = new ApiCall("UPDATE", 5);
    public static final ApiCall DELETE = new ApiCall("DELETE", 6);

    public long groupId;
}
