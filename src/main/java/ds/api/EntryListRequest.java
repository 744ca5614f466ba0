package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Lists the entries of product productName; the reply's items are EntryRecord.
 */
public class EntryListRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall TYPE = new ApiCall("TYPE", 1);

    public String productName = "";
    public boolean detailed;
}
