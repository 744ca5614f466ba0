package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.HashMap;

/**
 * A session with the server: LOGIN opens the console's connection (user, password; the reply holds
 * the server's properties), OPEN and CLOSE start and end the monitoring of session sessionId, whose
 * records arrive in the replies.
 */
public class SessionRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall OPEN = new ApiCall("OPEN", 1);
    public static final ApiCall CLOSE = new ApiCall("CLOSE", 2);
    public static final ApiCall LOGIN = new ApiCall("LOGIN", 3);
    /** Sets the password of account user. */
    public static final ApiCall SET_PASSWORD = new ApiCall("SET_PASSWORD", 4);

    public long sessionId;
    public String user = "";
    public String password = "";
    public HashMap<String, Object> properties = new HashMap<String, Object>();
}
