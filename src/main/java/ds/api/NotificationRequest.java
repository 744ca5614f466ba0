package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Loads (LOAD: incoming), saves (SAVE: outgoing) or tests (TEST: outgoing, sent to testRecipient)
 * the NotificationEntry of the server.
 */
public class NotificationRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
    public static final ApiCall SAVE = new ApiCall("SAVE", 2);
    public static final ApiCall TEST = new ApiCall("TEST", 3);

    public String testRecipient = "";
}
