package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * All schedule entries: LOAD answers entries of ScheduleEntry, and items of the stored
 * ReportDefinition the schedules belong to.
 */
public class ScheduleListMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
}
