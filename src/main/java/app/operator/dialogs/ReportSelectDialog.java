/*
 * Base for dialogs that pick accounts from the server's full client list. The constructor sends a
 * ClientQuery with includeAll set and keeps the first AccountItem for each distinct value of the
 * subclass's number(). The table reads rows live through number() and name(). Select sets result 1
 * when at least one row is selected and 0 otherwise; Cancel sets 0. Both only hide the dialog, so
 * the caller can still read the selection afterwards. Callers may turn on multiple selection,
 * preselect rows by number and read the picked AccountItems.
 */
package app.operator.dialogs;

import ds.api.AccountItem;
import ds.api.ClientQuery;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;
import ds.util.windows.OwnerWindow;
import widgets.beans.IconButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Picks accounts of the server's client list (ClientQuery): a table of numbers and names, one row
 * per number that the subclass picks from each AccountItem. getResult() is 1 after Select.
 */
public abstract class ReportSelectDialog extends BaseDialog {

    final ArrayList<AccountItem> rows = new ArrayList<AccountItem>();
    final JTable table = new JTable();
    final JButton selectButton = new IconButton();
    final JButton cancelButton = new IconButton();

    protected ReportSelectDialog(OwnerWindow owner, boolean modal, ApiClient api, String titleKey) {
        super((Window) owner, modal);
        setTitle(Messages.getString(titleKey));
        ClientQuery query = new ClientQuery();
        query.includeAll = true;
        try {
            api.send(query, ClientQuery.QUERY_TYPE);
            // Only a 0 from showApiError fills the rows; otherwise the table opens empty.
            if (MessageDialogs.showApiError((Window) owner, query) == 0) {
                // Items with numbers A, B, A give two rows: the first A item and B. number() is
                // called here from the base constructor, before the subclass's own field
                // initializers have run.
                ArrayList<String> seen = new ArrayList<String>();
                for (Object o : query.items) {
                    AccountItem item = (AccountItem) o;
                    if (!seen.contains(number(item))) {
                        seen.add(number(item));
                        rows.add(item);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        table.setModel(new AbstractTableModel() {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int column) {
                // Column 0 takes its header from the subclass's numberKey(), and column 1 always
                // uses the schedule name header.
                return Messages.getString(column == 0 ? numberKey() : "schedule.column.name");
            }

            public Object getValueAt(int row, int column) {
                // Cells are read from rows on every call, and rows is filled only in the
                // constructor.
                return column == 0 ? number(rows.get(row)) : name(rows.get(row));
            }
        });
        // The table starts in single selection; setMultipleSelection can switch it to multiple
        // intervals later.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(360, 240));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        selectButton.setIcon(Icons.SELECT);
        selectButton.setText(Messages.getString("button.select"));
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Pressing Select with no row selected reports 0, the same as Cancel.
                setResult(table.getSelectedRowCount() > 0 ? 1 : 0);
                // The dialog is only hidden, not disposed, so getSelectedItems and
                // getSelectedAccount still work afterwards.
                setVisible(false);
            }
        });
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setResult(0);
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(selectButton);
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        SwingUtils.equalizeButtonWidths(new JButton[]{selectButton, cancelButton});
    }

    /** The number a row stands for (account or client number). */
    abstract String number(AccountItem item);

    abstract String name(AccountItem item);

    abstract String numberKey();

    public void setMultipleSelection(boolean multiple) {
        table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION);
    }

    public void setMultiSelect(boolean multiple) {
        setMultipleSelection(multiple);
    }

    /** Selects the rows whose number is in values. */
    public void setInitialValues(ArrayList values) {
        // The selection is cleared first, so values replaces any earlier selection instead of
        // adding to it.
        table.clearSelection();
        for (int i = 0; i < rows.size(); i++) {
            // Matching uses equals against the number strings, so a value of another type, such as
            // an Integer, selects nothing.
            if (values.contains(number(rows.get(i)))) {
                table.addRowSelectionInterval(i, i);
            }
        }
    }

    public void setSelectedItems(ArrayList values) {
        setInitialValues(values);
    }

    public ArrayList getSelectedItems() {
        ArrayList<AccountItem> list = new ArrayList<AccountItem>();
        // No row sorter is set on the table, so the view indexes returned here are also indexes
        // into rows.
        for (int row : table.getSelectedRows()) {
            list.add(rows.get(row));
        }
        return list;
    }

    public AccountItem getSelectedAccount() {
        int row = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which gives null here. In multiple
        // mode it returns the lowest selected row.
        return row < 0 ? null : rows.get(row);
    }

    public int getStatus() {
        return getResult();
    }
}
