package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

/**
 * The schedule entries linked to one schedule: LOAD answers entries of ScheduleClientLink, VALIDATE
 * checks the links sent in original (error.summary refuses them), SAVE stores them.
 */
public class ScheduleValidationMessage extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall LOAD = new ApiCall("LOAD", 1);
    public static final ApiCall VALIDATE = new ApiCall("VALIDATE", 2);
    public static final ApiCall SAVE = new ApiCall("SAVE", 3);

    public long scheduleId;
}
