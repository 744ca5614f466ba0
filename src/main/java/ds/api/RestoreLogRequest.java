package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.Date;

/**
 * The restore log between from and to: COUNT fills rowCount, FETCH fills rows (at most topCount
 * when set; limit -1 = no limit).
 */
public class RestoreLogRequest extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall COUNT = new ApiCall("COUNT", 1);
    public static final ApiCall FETCH = new ApiCall("FETCH", 2);

    public Date from;
    public Date to;
    public int restoreType;
    public String customerNo = "";
    public String clientNo = "";
    public long backupSet;
    public long limit;
    public long rowCount;
    public long topCount;
}
