package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * Asks the server for its versions and platform; the reply's attributes are ServerAttribute.
 */
public class VersionInfoMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall COMMAND = new ApiCall("COMMAND", 1);
}
