package ds.api;

import java.io.Serializable;

/**
 * The server's e-mail notification settings: SMTP login, sender and flags
 * (bits 4 and 8 = configured, 0xFFFF or -1 = not set).
 */
public class NotificationEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public long flags;
    public String user = "";
    public String password = "";
    public String smtpServer = "";
    public String fromEmail = "";
    public String subject = "";
    public String domain = "";
    public String replyTo = "";
    public String senderName = "";
}
