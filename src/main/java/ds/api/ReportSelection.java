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
    /** Loads the stored targets of optionId into items. */
    public static final ApiCall LOAD = new ApiCall("LOAD", 2);

    public long optionId;
    public long optionsId;
    public long reportId;
    public long ownerId;
    public ArrayList serverEntries = new ArrayList();

    /** The targets are one list under the names items, entries and targets. */
    public ReportSelection() {
        entries = targets = items;
        serverEntries = results;
    }

    private Object writeReplace() {
        return align();
    }

    /** A page that assigned one of the three names anew holds the odd one out: all three then name it. */
    public ReportSelection align() {
        ArrayList list = entries == targets ? items : entries == items ? targets : entries;
        items = entries = targets = list;
        return this;
    }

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
