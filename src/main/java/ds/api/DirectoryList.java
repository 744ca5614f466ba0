package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.io.Serializable;

/**
 * Lists the server directories a client hotfix can be taken from; the reply's items are
 * DirectoryList.Directory.
 */
public class DirectoryList extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall request = new ApiCall("request", 1);
    /** Starts the update from folder; STOP_UPDATE stops the running one and answers its folder. */
    public static final ApiCall START_UPDATE = new ApiCall("START_UPDATE", 2);
    public static final ApiCall STOP_UPDATE = new ApiCall("STOP_UPDATE", 3);
    /** Lists the server folders inside folder ("": the roots), each with its full path in name. */
    public static final ApiCall LIST = new ApiCall("LIST", 4);

    public String folder = "";

    /** One directory of the list. */
    public static class Directory implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name = "";
    }

    public Directory getDirectory(int i) {
        return (Directory) items.get(i);
    }
}
