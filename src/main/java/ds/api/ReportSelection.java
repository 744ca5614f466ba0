package ds.api;

import ds.api.abstractapi.ApiCall;
import ds.api.abstractapi.ApiMessage;

import java.util.ArrayList;

/**
 * The targets (ReportTarget) of one scheduled report row; SAVE (also OP_SAVE) stores them.
 * The reply's rows come back in results or serverEntries.
 */
public class ReportSelection extends ApiMessage {

    private static final long serialVersionUID = 1L;

    public static final ApiCall SAVE = new ApiCall("SAVE", 1);
    public static final ApiCall OP_SAVE = SAVE;

    public long optionId;
    public long optionsId;
    public long reportId;
    public long ownerId;
    public ArrayList serverEntries = new ArrayList();

    /** The i-th target of targets. */
    public ReportTarget get(int i) {
        return (ReportTarget) targets.get(i);
    }

    /** The i-th target of items. */
    public ReportTarget itemAt(int i) {
        return (ReportTarget) items.get(i);
    }

    /** The i-th target of items. */
    public ReportTarget getOption(int i) {
        return (ReportTarget) items.get(i);
    }

    /** The i-th target of entries. */
    public ReportTarget getEntry(int i) {
        return (ReportTarget) entries.get(i);
    }
}
