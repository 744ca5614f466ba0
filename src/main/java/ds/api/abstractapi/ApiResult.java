package ds.api.abstractapi;

import java.io.Closeable;

/**
 * Handle of a request whose replies arrive in the background (ApiClient.sendRequest). message
 * holds the latest reply; hasNewRecords and pending are set when one arrives, and the reader
 * clears them once it has taken the records. Give it back with ApiClient.release.
 */
public class ApiResult {

    public volatile ApiMessage message;
    public volatile boolean hasNewRecords;
    public volatile boolean pending;

    volatile Closeable link;
}
