package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Customer operations: LIST lists the customers for mode (1 = share, 3 = unshare) into incoming,
 * SUBMIT sends the chosen CustomerEntry list in outgoing, EXECUTE runs the request of customer customerName.
 */
public class CustomerRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall SUBMIT = new ApiCall("SUBMIT", 2);
    public static final ApiCall EXECUTE = new ApiCall("EXECUTE", 3);
    /** CREATE adds customer customerName; SET_STATE locks (mode 2) or unlocks (mode 1) it. */
    public static final ApiCall CREATE = new ApiCall("CREATE", 4);
    public static final ApiCall SET_STATE = new ApiCall("SET_STATE", 5);

    public long mode;
    public String customerName = "";
}
