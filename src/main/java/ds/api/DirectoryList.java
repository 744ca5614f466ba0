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

    /** One directory of the list. */
    public static class Directory implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name = "";
    }

    public Directory getDirectory(int i) {
        return (Directory) items.get(i);
    }
}
