package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Activates an item of a client (MODIFY): ids, item type and the product key texts.
 */
public class ModifyItemRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall MODIFY = new ApiCall("MODIFY", 1);
    /** Gives the item itemId named name of client productName the new title. */
    public static final ApiCall SET_TITLE = new ApiCall("SET_TITLE", 2);

    public long customerId;
    public long productId;
    public long itemId;
    public long offset;
    public long typeId;
    public String name = "";
    public String sku = "";
    public String productName = "";
    public String title = "";
}
