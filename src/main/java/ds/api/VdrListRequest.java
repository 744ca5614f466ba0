package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.ArrayList;

/**
 * The VDR appliances: LIST answers results of VdrInfo; CHECK_CONNECTIONS checks the VdrInfo in inputs
 * and answers them in results with flags bit 0x1 set when reachable.
 */
public class VdrListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall CHECK_CONNECTIONS = new ApiCall("CHECK_CONNECTIONS", 2);

    public ArrayList inputs = new ArrayList();

    public VdrInfo get(int index) {
        return (VdrInfo) results.get(index);
    }
}
