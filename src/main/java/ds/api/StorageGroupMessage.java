package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The web portal storage groups: LIST answers results of StorageGroup, GET_CURRENT the current one,
 * SET makes groupId (0 = default) current.
 */
public class StorageGroupMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall GET_CURRENT = new ApiCall("GET_CURRENT", 2);
    public static final ApiCall SET = new ApiCall("SET", 3);

    public long groupId;
}
