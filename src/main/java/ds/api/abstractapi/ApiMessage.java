package ds.api.abstractapi;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of all messages. A request is sent with its fields set; the reply's fields are copied back
 * into the same object, so callers read the reply lists and the error from the object they sent.
 */
public class ApiMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Status of the last reply, set by ApiClient: errorText is the error summary (empty on success). */
    public static class Status implements Serializable {
        private static final long serialVersionUID = 1L;

        public String errorText = "";
    }

    public ApiHeader header = new ApiHeader();
    public ApiError error = new ApiError();
    public transient Status status = new Status();

    public ArrayList items = new ArrayList();
    public ArrayList entries = new ArrayList();
    public ArrayList records = new ArrayList();
    public ArrayList rows = new ArrayList();
    public ArrayList results = new ArrayList();
    public ArrayList incoming = new ArrayList();
    public ArrayList outgoing = new ArrayList();
    public ArrayList requestItems = new ArrayList();
    public ArrayList responseItems = new ArrayList();
    public ArrayList attributes = new ArrayList();
    public ArrayList targets = new ArrayList();
    public ArrayList original = new ArrayList();
    public ArrayList blocks = new ArrayList();
}
