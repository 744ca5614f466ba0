package ds.operator.schedule.model;

import ds.api.ReportOptions;
import ds.api.ReportSelection;
import ds.api.ReportTarget;
import ds.api.abstractapi.ApiClient;
import ds.api.exception.ApiException;
import ds.errmsg.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * The scheduled reports of one report definition, one row per ReportOptions with its
 * ReportSelection. Rows keep a state (0 stored, 1 new, 2 edited); removed stored rows are kept
 * until commitChanges, so the page can send the deletes, updates and inserts.
 */
public class ScheduleTableModel extends AbstractTableModel {

    static final String[] COLUMNS = {"", "schedule.column.time", "schedule.column.target", "schedule.column.targets"};

    final ArrayList<ReportOptions> options = new ArrayList<ReportOptions>();
    final ArrayList<ReportSelection> selections = new ArrayList<ReportSelection>();
    final ArrayList<Integer> states = new ArrayList<Integer>();
    final ArrayList<ReportOptions> removed = new ArrayList<ReportOptions>();

    /** Fills the table with stored rows and loads each row's targets. */
    public void loadEntries(ArrayList list, ApiClient api) throws IOException, ApiException {
        options.clear();
        selections.clear();
        states.clear();
        removed.clear();
        for (int i = 0; i < list.size(); i++) {
            ReportOptions o = (ReportOptions) list.get(i);
            ReportSelection selection = new ReportSelection();
            selection.optionId = selection.optionsId = o.optionId != 0 ? o.optionId : o.optionsId;
            api.send(selection, ReportSelection.LOAD);
            options.add(o);
            selections.add(selection);
            states.add(0);
        }
        fireTableDataChanged();
    }

    public void addEntry(ReportOptions o, ReportSelection selection) {
        options.add(o);
        selections.add(selection);
        states.add(1);
        fireTableRowsInserted(options.size() - 1, options.size() - 1);
    }

    /** A stored row goes to the removed ones; a new row is dropped. */
    public void removeEntry(int row) {
        if (states.get(row) != 1) {
            removed.add(options.get(row));
        }
        options.remove(row);
        selections.remove(row);
        states.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /** Marks a row edited; a new row stays new. */
    public void markRowEdited(int row) {
        if (states.get(row) == 0) {
            states.set(row, 2);
        }
    }

    public ReportOptions getOptions(int row) {
        return options.get(row);
    }

    public ReportSelection getSelection(int row) {
        return selections.get(row);
    }

    public int getState(int row) {
        return states.get(row);
    }

    public Collection removedEntries() {
        return new ArrayList<ReportOptions>(removed);
    }

    public Collection newEntries() {
        return rowsIn(1);
    }

    public Collection modifiedEntries() {
        return rowsIn(2);
    }

    private Collection rowsIn(int state) {
        ArrayList<ReportOptions> list = new ArrayList<ReportOptions>();
        for (int i = 0; i < options.size(); i++) {
            if (states.get(i) == state) {
                list.add(options.get(i));
            }
        }
        return list;
    }

    /** Everything is stored now: all rows become unchanged and the removed ones are forgotten. */
    public void commitChanges() {
        for (int i = 0; i < states.size(); i++) {
            states.set(i, 0);
        }
        removed.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return options.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getColumnName(int column) {
        return column == 0 ? "" : Messages.getString(COLUMNS[column]);
    }

    public Object getValueAt(int row, int column) {
        ReportOptions o = options.get(row);
        // the target panels keep the target kind in targetType or in mode
        long kind = o.targetType != 0 ? o.targetType : o.mode;
        switch (column) {
        case 0:
            return states.get(row) != 0 ? "*" : "";
        case 1:
            return o.time;
        case 2:
            return Messages.getString(kind == 1 ? "schedule.target.accounts"
                : kind == 2 ? "schedule.target.clients" : "schedule.target.all");
        default:
            ReportSelection selection = selections.get(row).align();
            String text = "";
            for (int i = 0; i < selection.items.size(); i++) {
                ReportTarget t = selection.itemAt(i);
                text += (i > 0 ? "," : "") + (kind == 2 ? t.clientNo : t.accountNo);
            }
            return text;
        }
    }
}
