/*
 * Looks up customer accounts on the server with a ClientQuery filtered by name and shows them in a
 * table sorted through a RowSorter. Results go into AccountTableModel, which keeps one row per
 * accountId. A search runs once in the constructor, then again on Find or Enter in the filter
 * field. Select, or a double-click on a selected row, sets result to 1; Cancel sets 0. The Select
 * button is enabled only while a row is selected.
 */
package app.operator.dialogs;

import ds.api.AccountItem;
import ds.api.ClientQuery;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Finds a customer by (part of) its name on the server and picks it. result is 1 after Select;
 * the caller reads the picked row of table through sorter and tableModel.
 */
public final class CustomerPickerDialog extends BaseDialog {

    /** One row per customer account: number and name. */
    public static final class AccountTableModel extends AbstractTableModel {

        /**
         * Holds the rows in model order; the table shows them through the sorter, so view order
         * may differ.
         */
        private final List<AccountItem> accounts = new ArrayList<AccountItem>();

        public AccountItem getAccount(int row) {
            return accounts.get(row);
        }

        /** Keeps the first item of each account id. */
        public void setAccounts(List items) {
            // Rebuilds the rows from scratch, dropping the first-seen rule across earlier calls.
            accounts.clear();
            for (Object o : items) {
                AccountItem item = (AccountItem) o;
                boolean known = false;
                // Each item is compared against every row kept so far, so cost grows with the
                // square of the item count. For ids 5, 7, 5 the result is two rows: 5, the first
                // one seen, and 7.
                for (AccountItem a : accounts) {
                    known |= a.accountId == item.accountId;
                }
                if (!known) {
                    accounts.add(item);
                }
            }
            // A single change event after the whole rebuild refreshes the sorter and the table
            // once.
            fireTableDataChanged();
        }

        public int getRowCount() {
            return accounts.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return Messages.getString(column == 0 ? "customerpicker.number" : "customerpicker.name");
        }

        public Object getValueAt(int row, int column) {
            AccountItem a = accounts.get(row);
            // Column 0 is the account number; any other column is the customer name.
            return column == 0 ? a.accountNo : a.customerName;
        }
    }

    public int result;
    public JTextField nameField = new JTextField(20);
    public AccountTableModel tableModel = new AccountTableModel();
    public RowSorter sorter = new RowSorter(tableModel);
    /**
     * The table's model is the sorter, not tableModel, so the table's row indexes are view
     * indexes.
     */
    public JTable table = new JTable(sorter);
    public JButton findButton = FormRows.button("button.find", Icons.FIND);
    public JButton selectButton = FormRows.button("button.select", Icons.SELECT);
    private final ApiClient api;

    public CustomerPickerDialog(DSOperator owner, boolean modal, ApiClient api) {
        super(owner, true);
        this.api = api;
        setTitle(Messages.getString("customerpicker.title"));
        sorter.attach(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeps Select enabled exactly while a row is selected, including after find() or the
        // sorter changes the rows.
        table.getSelectionModel().addListSelectionListener(e -> selectButton.setEnabled(table.getSelectedRow() >= 0));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click counts as Select only when a row is selected.
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    close(1);
                }
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "customerpicker.filter", nameField);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(380, 180));
        FormRows.line(getContentPane(), 1, scroll, true);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        findButton.addActionListener(e -> find());
        // Enter in the filter field runs the same search as Find.
        nameField.addActionListener(e -> find());
        // Starts disabled because no row is selected yet.
        selectButton.setEnabled(false);
        selectButton.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 2, findButton, selectButton, cancel);
        // Fills the table with the initial filter before the dialog is laid out and shown.
        find();
        pack();
    }

    /** Lists the customers whose name contains the text of nameField; selects the first. */
    public void find() {
        try {
            ClientQuery query = new ClientQuery();
            query.customerFilter = nameField.getText().trim();
            api.execute(query, ClientQuery.QUERY_TYPE);
            // The rows are replaced unless showApiError returns 1, in which case the previous rows
            // stay.
            if (MessageDialogs.showApiError(this, query) != 1) {
                tableModel.setAccounts(query.items);
                // The row count comes from the table, so the view's first row after sorting is
                // selected; this also enables Select.
                if (table.getRowCount() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the table keeps its previous rows.
            ErrorLogger.log(e);
        }
    }

    private void close(int code) {
        result = code;
        setVisible(false);
        dispose();
    }
}
