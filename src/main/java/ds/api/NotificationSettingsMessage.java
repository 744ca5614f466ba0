package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The notification test address: LOAD fills defaultEmail and incoming, SAVE stores email and outgoing.
 */
public class NotificationSettingsMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
    public static final ApiCall SAVE = new ApiCall("SAVE", 2);

    public String email = "";
    public String defaultEmail = "";
}
