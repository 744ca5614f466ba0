package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.ArrayList;

/**
 * An operation on client name: lock or unlock (SET_STATE, mode), read or update its license
 * (QUERY_LICENSE, records are ClientLicense; UPDATE_LICENSE, items), remove it (REMOVE), and read or
 * reset its hardware (QUERY_HARDWARE, RESET_HARDWARE).
 */
public class ClientRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall SET_STATE = new ApiCall("SET_STATE", 1);
    public static final ApiCall QUERY_LICENSE = new ApiCall("QUERY_LICENSE", 2);
    public static final ApiCall UPDATE_LICENSE = new ApiCall("UPDATE_LICENSE", 3);
    public static final ApiCall REMOVE = new ApiCall("REMOVE", 4);
    public static final ApiCall QUERY_HARDWARE = new ApiCall("QUERY_HARDWARE", 5);
    public static final ApiCall RESET_HARDWARE = new ApiCall("RESET_HARDWARE", 6);
    /** Renames client name to extra. */
    public static final ApiCall RENAME = new ApiCall("RENAME", 7);

    public String name = "";
    public long mode;
    public String extra = "";
    public long sourceId;
    public int flag;
    public String path = "";
    public String hardwareId = "";
    public ArrayList hardwareList = new ArrayList();
}
