package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The server's license status; QUERY fills records with LicenseStatus.
 */
public class LicenseQuery extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall QUERY = new ApiCall("QUERY", 1);
    public static final ApiCall ACTIVATE = new ApiCall("ACTIVATE", 2);
    public static final ApiCall EXPORT = new ApiCall("EXPORT", 3);

    /** The licence file's bytes: EXPORT answers the server's licence, ACTIVATE sends a new one. */
    public byte[] license;
}
