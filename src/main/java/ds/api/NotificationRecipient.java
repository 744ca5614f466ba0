package ds.api;

import java.io.Serializable;

/**
 * One address-book entry of the notification settings: who gets the server's notifications.
 */
public class NotificationRecipient implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String email = "";
}
