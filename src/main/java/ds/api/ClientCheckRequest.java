package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the clients of clientType (LIST, reply in responseItems) or checks the clients in
 * requestItems (CHECK); both are ClientCheckItem.
 */
public class ClientCheckRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);
    public static final ApiCall CHECK = new ApiCall("CHECK", 2);

    public long clientType;
}
