/*
 * A modal dialog lists client accounts fetched from the server and sends the rows the user picks
 * back in a check request. loadClients sends a LIST request and rebuilds the read-only table model
 * from the response items. The table shows that model through a RowSorter. The check button
 * rebuilds a ClientCheckItem from each selected row and sends them all in one CHECK request. The
 * check button is enabled only while at least one row is selected, and the dialog closes after a
 * CHECK that showApiError does not answer with 1.
 */
package ds.operator.dialogs.clientshare;

import ds.api.ClientCheckItem;
import ds.api.ClientCheckRequest;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.DSOperator;
import ds.util.SwingUtils;
import ds.util.TableLayoutSaver;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;
import ds.util.windows.DialogStack;
import ds.pictures.Icons;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public final class ClientCheckDialog extends BaseDialog {

    /**
     * Five localized column headers. The check handler later finds columns by matching these same
     * header strings, so renaming a message key here must be matched there. Cells are never
     * editable, so the table is display-only.
     */
    private DefaultTableModel tableModel = new DefaultTableModel(new Object[][]{}, new String[]{Messages.get("common.account.id"), Messages.get("common.client.id"), Messages.get("common.clientno"), Messages.get("common.accountno"), Messages.get("common.customername")}) {

        // Declaring Long for the two id columns lets JTable choose a numeric renderer for them. It
        // also matches the Long values loadClients stores, which the check handler casts back.
        private Class[] columnClasses = new Class[]{Long.class, Long.class, String.class, String.class, String.class};

        @Override
        public final Class getColumnClass(int columnIndex) {
            return columnClasses[columnIndex];
        }

        @Override
        public final boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    };

    /**
     * Wraps tableModel and is set as the table's model in initComponents, so
     * clientTable.getModel() returns this sorter, not tableModel.
     */
    private RowSorter sorter = new RowSorter(tableModel);
    ApiClient api;

    private Frame ownerFrame;
    private JButton cancelButton;
    private JButton checkButton;
    private JButton refreshButton;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    JTable clientTable;

    /**
     * Builds only the components. It sets no api, does not install the sorter and loads no rows.
     */
    public ClientCheckDialog() {
        initComponents();
    }

    public ClientCheckDialog(DSOperator ownerFrame, ApiClient api) {
        super(ownerFrame, true);
        this.ownerFrame = ownerFrame;
        this.api = api;

        initComponents();
        // The widths 70+70+120+120+180 add up to 560, the scroll pane's preferred width.
        // Auto-resize is off, so these widths stay fixed and the pane scrolls horizontally if
        // columns are widened.
        clientTable.getColumnModel().getColumn(0).setPreferredWidth(70);
        clientTable.getColumnModel().getColumn(1).setPreferredWidth(70);
        clientTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        clientTable.getColumnModel().getColumn(3).setPreferredWidth(120);
        clientTable.getColumnModel().getColumn(4).setPreferredWidth(180);
        sorter.install(clientTable);

        // Loading happens before the selection listener is attached. The explicit
        // updateCheckButton call below then sets the button's first state.
        loadClients();
        clientTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        clientTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                updateCheckButton();
            }
        });
        updateCheckButton();
        SwingUtils.equalizeButtonWidths(new JButton[]{refreshButton, checkButton, cancelButton});

        String title = Messages.get("GrpAdmin.clients.check.title");
        // The subtitle puts the api's MachineName property in parentheses. The value is cast to
        // String, so any other type there throws ClassCastException.
        String subtitle = ("(" + (String) this.api.getProperties().get("MachineName") + ")");
        TableLayoutSaver.attach(this, clientTable, "clients_check", title, subtitle);
    }

    @Override
    public final String getHelpId() {
        return HelpTopics.CLIENTS_CHECK;
    }

    /**
     * Called on every selection change, after each load and once in the constructor. With no
     * selected rows the check button is disabled.
     */
    final void updateCheckButton() {
        boolean enabled = clientTable.getSelectedRowCount() > 0;
        checkButton.setEnabled(enabled);
    }

    /**
     * The glass pane is shown for the whole request and hidden in finally, on both success and
     * failure.
     */
    final void loadClients() {
        try {
            this.getGlassPane().setVisible(true);

            ClientCheckRequest request = new ClientCheckRequest();
            // The same clientType value is sent in the CHECK request, so both requests must stay
            // in step.
            request.clientType = 5L;
            this.api.execute(request, ClientCheckRequest.LIST);
            // showApiError's result is not checked here, so rows are still filled from
            // responseItems after it returns.
            MessageDialogs.showApiError(this, request);

            // Rows are cleared after execute returns, or in the catch below if the call throws.
            tableModel.setRowCount(0);
            ClientCheckItem item;
            Object[] rowdata;
            // One table row per response item, in response order. For example, three items give
            // three rows, and an empty list leaves the table empty.
            for (int i = 0; i < request.responseItems.size(); i++) {
                item = (ClientCheckItem) request.responseItems.get(i);
                rowdata = new Object[5];
                rowdata[0] = Long.valueOf(item.accountId);
                rowdata[1] = Long.valueOf(item.clientId);
                rowdata[2] = item.clientNo;
                rowdata[3] = item.accountNo;
                rowdata[4] = item.customerName;
                tableModel.addRow(rowdata);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            tableModel.setRowCount(0);
            MessageDialogs.showMessage(this, e.toString());
        } finally {
            this.getGlassPane().setVisible(false);
        }

        // Clearing and refilling rows can drop the selection, so the button state is recomputed
        // after every load.
        updateCheckButton();
    }

    /**
     * Released in onDispose when the dialog is disposed.
     */
    private DialogStack helper = new DialogStack();

    private void initComponents() {
        scrollPane = new JScrollPane();
        clientTable = new JTable();
        buttonPanel = new JPanel();
        checkButton = new IconButton();
        refreshButton = new IconButton();
        cancelButton = new IconButton();

        // Closing the window, pressing cancel, or a successful check all end in setVisible(false)
        // followed by dispose().
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("GrpAdmin.clients.check.title"));
        setModal(true);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        scrollPane.setPreferredSize(new Dimension(560, 480));
        clientTable.setModel(sorter);
        // Auto-resize is off so the constructor's preferred column widths are kept instead of
        // being stretched to the viewport.
        clientTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane.setViewportView(clientTable);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // The table spans three grid columns and takes all extra space. The button panel sits in
        // the next cell with no weight.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(3, 3, 3, 0);
        getContentPane().add(scrollPane, gridBagConstraints);

        buttonPanel.setMaximumSize(new Dimension(200, 400));
        buttonPanel.setPreferredSize(new Dimension(130, 100));
        buttonPanel.setLayout(new GridBagLayout());

        checkButton.setIcon(Icons.CHECK);
        checkButton.setText(Messages.get("button.check"));
        checkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                try {
                    // The glass pane stays up until the finally block, which also runs on the
                    // early returns below.
                    getGlassPane().setVisible(true);

                    int accountid = -1;
                    int clientid = -1;
                    int clientno = -1;
                    int accountno = -1;
                    int customernm = -1;
                    // Maps each expected header to its current column index by case-insensitive
                    // comparison with the localized name. If two headers match, the later index
                    // wins.
                    for (int i = 0; i < clientTable.getModel().getColumnCount(); i++) {

                        if (clientTable.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.account.id"))) {
                            accountid = i;
                        }
                        if (clientTable.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.client.id"))) {
                            clientid = i;
                        }
                        if (clientTable.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.clientno"))) {
                            clientno = i;
                        }
                        if (clientTable.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.accountno"))) {
                            accountno = i;
                        }
                        if (clientTable.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.customername"))) {
                            customernm = i;
                        }
                    }

                    // If any header was not found, nothing is sent and the dialog stays open.
                    if (((accountid < 0) || (clientid < 0)) || (clientno < 0) || (accountno < 0) || (customernm < 0)) {
                        return;
                    }

                    ClientCheckItem item;
                    ClientCheckRequest request = new ClientCheckRequest();
                    request.clientType = 5L;
                    // Row indices come from the table and are read back through the same model the
                    // table uses, the sorter. So each value is taken from the row the user
                    // selected.
                    int[] rows = clientTable.getSelectedRows();
                    for (int i = 0; i < rows.length; i++) {
                        item = new ClientCheckItem();
                        int row = rows[i];

                        // The id cells hold Long values created in loadClients, so these casts
                        // succeed for rows that loadClients added.
                        item.accountId = ((Long) clientTable.getModel().getValueAt(row, accountid)).longValue();
                        item.clientId = ((Long) clientTable.getModel().getValueAt(row, clientid)).longValue();
                        item.clientNo = (String) clientTable.getModel().getValueAt(row, clientno);
                        item.accountNo = (String) clientTable.getModel().getValueAt(row, accountno);
                        item.customerName = (String) clientTable.getModel().getValueAt(row, customernm);

                        request.requestItems.add(item);
                    }

                    // All selected rows go in one CHECK request. Selecting three rows sends three
                    // requestItems.
                    api.execute(request, ClientCheckRequest.CHECK);

                    // A return value of 1 keeps the dialog open so the user can retry. Any other
                    // value falls through and closes it.
                    if (MessageDialogs.showApiError(ClientCheckDialog.this, request) == 1) {
                        return;
                    }
                    setVisible(false);
                    dispose();
                } catch (Exception e2) {
                    ErrorLogger.log(e2);
                    MessageDialogs.showMessage(ClientCheckDialog.this, e2.toString());
                } finally {
                    getGlassPane().setVisible(false);
                }
            }
        });
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(10, 3, 3, 3);
        buttonPanel.add(checkButton, gridBagConstraints1);

        refreshButton.setIcon(Icons.REFRESH);
        refreshButton.setText(Messages.get("button.refresh.r"));
        refreshButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Refresh reruns the full LIST request and replaces every row.
                loadClients();
            }
        });
        GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTH;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        buttonPanel.add(refreshButton, gridBagConstraints2);

        cancelButton.setIcon(Icons.CLOSE);
        cancelButton.setText(Messages.get("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTH;
        // Only the cancel row has vertical weight. It absorbs the spare height, and anchor NORTH
        // keeps all three buttons grouped at the top of the panel.
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        buttonPanel.add(cancelButton, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        gridBagConstraints4.insets = new Insets(3, 0, 3, 3);
        getContentPane().add(buttonPanel, gridBagConstraints4);
        // pack sizes the dialog from the preferred sizes set above: a 560x480 table plus a
        // 130-wide button panel.
        pack();
    }

    @Override
    public final void onDispose() {
        // Releases the dialog helper when the dialog is disposed.
        helper.release();
    }

}
