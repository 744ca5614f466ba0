package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The restore entries of a VDR job (ids firstId..fourthId): GET_DEFAULT and LIST fill results
 * with RestoreRecord; resultId comes back with LIST.
 */
public class RestoreEntryRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall GET_DEFAULT = new ApiCall("GET_DEFAULT", 1);
    public static final ApiCall LIST = new ApiCall("LIST", 2);
    public static final ApiCall SAVE = new ApiCall("SAVE", 3);

    public long firstId;
    public long secondId;
    public long thirdId;
    public long fourthId;
    public long resultId;
}
