/*
 * Message for listing virtualization servers; the reply's items are copied back into the message
 * that was sent.
 */
package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The virtualization servers: LIST answers items of VirtualServerInfo.
 */
public class VirtualServerListMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LIST = new ApiCall("LIST", 1);

    /**
     * Casts the item at index; an index past the end throws.
     */
    public VirtualServerInfo getEntry(int index) {
        return (VirtualServerInfo) items.get(index);
    }
}
