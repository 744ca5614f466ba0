package ds.api;

import java.io.Serializable;
import java.util.Date;

/**
 * The license of a client: its state, expiry and whether it is registered.
 */
public class ClientLicense implements Serializable {

    private static final long serialVersionUID = 1L;

    public String clientName = "";
    public int state;
    public Date expiry;
    public boolean registered;

    /** When the client registered (ClientInfoDialog's last registration time). */
    public Date registeredAt;
}
