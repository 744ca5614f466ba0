package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The tools enabled for new DS-Clients: GET answers results of one ToolRecord, SET stores the
 * ToolRecord in items.
 */
public class ToolsMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET = new ApiCall("GET", 1);
    public static final ApiCall SET = new ApiCall("SET", 2);
}
