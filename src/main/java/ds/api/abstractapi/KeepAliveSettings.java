package ds.api.abstractapi;

/**
 * Keep-alive values of the settings file (section "Keep Alive"), in seconds and retries.
 */
public class KeepAliveSettings {

    public static int keepAliveTime = 30;
    public static int keepAliveInterval = 30;
    public static int maxKeepAliveRetry = 3;
}
