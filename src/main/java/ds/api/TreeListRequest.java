package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The customer tree: level 0 answers items of TreeEntry per customer and product, level 2 the
 * folder items of product productName.
 */
public class TreeListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall TYPE = new ApiCall("TYPE", 1);

    public int level;
    public String productName = "";
}
