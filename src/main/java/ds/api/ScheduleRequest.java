package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.ArrayList;

/**
 * The schedule options (ReportOptions) of one report. Two vocabularies name the same operations
 * (LOAD = OP_LOAD, SAVE = OP_INSERT, UPDATE = OP_UPDATE, DELETE = OP_DELETE) and the report kind
 * (requestType, command); the request rows are items or entries, the reply rows results or
 * serverEntries.
 */
public class ScheduleRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
    public static final ApiCall SAVE = new ApiCall("SAVE", 2);
    public static final ApiCall UPDATE = new ApiCall("UPDATE", 3);
    public static final ApiCall DELETE = new ApiCall("DELETE", 4);
    public static final ApiCall OP_LOAD = LOAD;
    public static final ApiCall OP_INSERT = SAVE;
    public static final ApiCall OP_UPDATE = UPDATE;
    public static final ApiCall OP_DELETE = DELETE;

    public long reportId;
    public long requestType;
    public long command;
    public ArrayList serverEntries = new ArrayList();

    /** items and entries are one list, results and serverEntries another. */
    public ScheduleRequest() {
        entries = items;
        serverEntries = results;
    }
}
