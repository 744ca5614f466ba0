package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * All VDR appliances: LIST answers items of VdrInfo.
 */
public class VdrListMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);

    public VdrInfo getEntry(int index) {
        return (VdrInfo) items.get(index);
    }
}
