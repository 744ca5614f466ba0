/*
 * Gives the disk-report page its own method names over ScheduleTableModel: each method passes
 * straight to one inherited method, so row states and the removed list behave exactly as they do
 * there.
 */
package ds.operator.schedule.model;

import ds.api.abstractapi.ApiClient;
import ds.api.exception.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The disk-report page's names for the rows of ScheduleTableModel.
 */
public class DiskReportScheduleModel extends ScheduleTableModel {

    public void loadSchedules(ArrayList list, ApiClient api) throws IOException, ApiException {
        loadEntries(list, api);
    }

    public void removeRow(int row) {
        removeEntry(row);
    }

    public void markEdited(int row) {
        markRowEdited(row);
    }

    public int getRowStatus(int row) {
        return getState(row);
    }

    public Collection getRemovedEntries() {
        return removedEntries();
    }

    public Collection getNewEntries() {
        return newEntries();
    }

    public Collection getEditedEntries() {
        return modifiedEntries();
    }

    /**
     * Call after the removed, new and edited entries have been sent; afterwards all three
     * collections are empty.
     */
    public void clearChanges() {
        commitChanges();
    }
}
