/*
 * Shows a modal list of customer accounts fetched with request mode 3 and submits the operator's
 * selection back with the same mode to unshare them. Construction builds the widgets, fills the
 * table via loadCustomers, then ties selection changes to updateButtons so Unshare is enabled only
 * while a row is selected. Reading uses CustomerRequest.LIST and writing uses
 * CustomerRequest.SUBMIT, both over the ApiClient session, with API errors passed to
 * MessageDialogs. The rows sit in a read-only DefaultTableModel behind a RowSorter that the JTable
 * uses as its model, and the unshare handler reads the chosen rows back through that sorter by
 * locating columns from their captions.
 */
package ds.operator.dialogs.clientshare;

import ds.api.CustomerEntry;
import ds.api.CustomerRequest;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.TableLayoutSaver;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;
import ds.util.windows.DialogStack;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 *  Dialog listing shared customers and unsharing the selected ones
 */
public final class UnshareCustomersDialog extends BaseDialog
{
    /**
     * Columns are account id, account number and customer name in that order; the unshare handler
     * looks them up again by the same Messages keys, so the two places must change together.
     */
    private DefaultTableModel tableModel = new DefaultTableModel(new Object[][]{},
            new String[]
    {
        /*-0-*/ Messages.get("common.account.id"),
        /*-1-*/ Messages.get("common.accountno"),
        /*-2-*/ Messages.get("common.customername")
                })
    {
        // Indexed directly by getColumnClass: Long for the id, String for the rest; adding a
        // caption without a type here makes that lookup throw ArrayIndexOutOfBoundsException.
        private Class[] columnTypes = new Class[]
        {
            java.lang.Long.class, java.lang.String.class, java.lang.String.class
        };

        @Override
        public final Class getColumnClass(int columnIndex)
        {
            return columnTypes[columnIndex];
        }

        @Override
        public final boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // No cell can be edited; rows are only selected.
            return false;
        }
    };

    /**
     * Sits between tableModel and the JTable, which uses it as its model, so both the display and
     * table.getModel() reach the data through it.
     */
    private RowSorter sorter = new RowSorter(tableModel);

    /**
     * Used for the LIST and SUBMIT requests and for the MachineName subtitle; null when the
     * no-argument constructor is used.
     */
    ApiClient session;
    /**
     * Released by onDispose.
     */
    private DialogStack windowHelper = new DialogStack();


    private Frame parentFrame;


    /** Creates a new instance of UnshareCustomersDialog */
    public UnshareCustomersDialog()
    {
        // Only the widgets are built here: the session stays null, columns keep default widths,
        // the sorter is not attached and no data is loaded.
        initComponents();
    }


    /** Creates the dialog with the owner set to the given frame. */
    public UnshareCustomersDialog(DSOperator mainWin, ApiClient session)
    {
        super(mainWin,true);

        this.parentFrame = mainWin;
        this.session = session;


        // The table does not exist until initComponents runs, so the width calls must follow it.
        initComponents();


        // set the table column widths

        this.table.getColumnModel().getColumn(0).setPreferredWidth(80);
        // With auto-resize off these widths are kept: 80 + 160 + 240 = 480, equal to the scroll
        // pane's preferred width.
        this.table.getColumnModel().getColumn(1).setPreferredWidth(160);
        this.table.getColumnModel().getColumn(2).setPreferredWidth(240);

        sorter.attach(table);

        // The listener is not yet registered during this first load, which is why updateButtons is
        // called explicitly afterwards.
        loadCustomers();

        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                updateButtons();
            }
        });

        updateButtons();

        SwingUtils.equalizeButtonWidths(new JButton[]
        {
            this.refreshButton, this.unshareButton, this.cancelButton
        });


        String captionText = Messages.get("GrpAdmin.customers.unshare.title");
        // A missing MachineName entry turns into the text "(null)" by string concatenation rather
        // than an exception.
        String subtitleText = "("+(String) this.session.getSessionInfo().get("MachineName")+")";

        TableLayoutSaver.save(this, this.table, "customer_unshare", captionText, subtitleText);

    }


    @Override
    public final String getHelpTopic()
    {
        return HelpTopics.CUSTOMER_UNSHARE;
    }


    final void updateButtons()
    {
        // Unshare is on for one or more selected rows and off for none, which includes an empty
        // table.
        boolean rowSelected = table.getSelectedRowCount() > 0;
        this.unshareButton.setEnabled(rowSelected);
    }


    /**
     * Fetches the list with mode 3 and swaps it in for all current rows; used at construction and
     * by Refresh.
     */
    final void loadCustomers()
    {
        try
        {
            // Hidden again in finally whether the request and row loop succeed or throw.
            getGlassPane().setVisible(true);

            CustomerRequest crq = new CustomerRequest();
            // The unshare handler sends the same mode value 3 with SUBMIT.
            crq.mode = 3L;
            session.send(crq, CustomerRequest.LIST);

            // The result is not checked; the rows are rebuilt from crq.incoming whatever it
            // returns.
            MessageDialogs.showApiError(this, crq);

            // Old rows are dropped before new ones are added, so repeated loads never duplicate
            // entries; no incoming items leaves the table empty.
            tableModel.setRowCount(0);

            for (int i = 0; i < crq.incoming.size(); i++)
            {
                // Items are cast to CustomerEntry; accountId goes to the Long column, accountNo
                // and customerName to the String columns.
                CustomerEntry ce = (CustomerEntry) crq.incoming.get(i);
                tableModel.addRow(new Object[]
                {
                    ce.accountId,
                    ce.accountNo,
                    ce.customerName
                });
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
            // Any exception empties the table so no stale rows remain to be unshared.
            tableModel.setRowCount(0);
            MessageDialogs.showMessage(this, ex.toString());
        }
        finally
        {
            getGlassPane().setVisible(false);
        }

        // Called after both the normal and the exception path, keeping Unshare in step with the
        // rebuilt table.
        updateButtons();
    }



    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton refreshButton;
    private JButton unshareButton;
    private JScrollPane scrollPane;
    JTable table;
    
    /**
     * Places the table on the left taking all extra space and a button column on the right with
     * Unshare, Refresh and Cancel stacked from the top.
     */
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        scrollPane = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        unshareButton = new IconButton();
        refreshButton = new IconButton();
        cancelButton = new IconButton();

        // Window closing is also handled by the listener below through closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("GrpAdmin.customers.unshare.title"));
        setModal(true);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        scrollPane.setPreferredSize(new java.awt.Dimension(480, 480));
        // The sorter, not tableModel, becomes the table's model; the unshare handler depends on
        // this when reading values by selected index.
        table.setModel(sorter);
        // Columns keep their set widths and the scroll pane scrolls sideways once they exceed its
        // width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane.setViewportView(table);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 0);
        getContentPane().add(scrollPane, gridBagConstraints);

        buttonPanel.setMaximumSize(new java.awt.Dimension(200, 400));
        buttonPanel.setPreferredSize(new java.awt.Dimension(130, 100));
        buttonPanel.setLayout(new GridBagLayout());

        unshareButton.setIcon(Icons.SHARE);
        unshareButton.setText(Messages.get("button.unshare"));
        unshareButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                unshareButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 3, 3, 3);

        buttonPanel.add(unshareButton, gridBagConstraints);

        refreshButton.setIcon(Icons.REFRESH);
        refreshButton.setText(Messages.get("button.refresh.r"));
        refreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                refreshButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);

        buttonPanel.add(refreshButton, gridBagConstraints);

        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.get("button.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // This last row takes all spare height, and anchor NORTH keeps the three buttons grouped
        // at the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);

        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 3, 3);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    @Override
    public final void onDispose()
    {

        // Frees the DialogStack created with the dialog.
        windowHelper.release();
    }


    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }


    /** Sends the selected customers to the server and closes the dialog on success. */
    private void unshareButtonActionPerformed(ActionEvent evt)
    {
        // Collects one CustomerEntry per selected row into a single SUBMIT request and closes only
        // when showApiError does not return 1.
        try
        {
            getGlassPane().setVisible(true);

            int idColumn = -1;
            int accountNoColumn = -1;
            int nameColumn = -1;

            // locate the columns by their captions
            for (int i = 0; i < table.getModel().getColumnCount(); i++)
            {
                // Captions are compared case-insensitively with the Messages keys the model was
                // built from, so column order does not matter; a later match replaces an earlier
                // one.
                if (table.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.account.id")))
                {
                    idColumn = i;
                }
                if (table.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.accountno")))
                {
                    accountNoColumn = i;
                }
                if (table.getModel().getColumnName(i).equalsIgnoreCase(Messages.get("common.customername")))
                {
                    nameColumn = i;
                }
            }

            // If any caption is not found nothing is sent, the glass pane is still hidden by
            // finally and the dialog remains open.
            if (idColumn < 0 || accountNoColumn < 0 || nameColumn < 0)
            {
                return;
            }

            CustomerRequest crq = new CustomerRequest();
            crq.mode = 3L;

            // The selected indices are applied to table.getModel(), which is the sorter, so values
            // match what the table displays.
            int[] selectedRows = table.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++)
            {
                int row = selectedRows[i];
                CustomerEntry ce = new CustomerEntry();
                // Matches the Long type the id column declares and that loadCustomers stored.
                ce.accountId = (Long) table.getModel().getValueAt(row, idColumn);
                ce.accountNo = (String) table.getModel().getValueAt(row, accountNoColumn);
                ce.customerName = (String) table.getModel().getValueAt(row, nameColumn);
                crq.outgoing.add(ce);
            }

            session.send(crq, CustomerRequest.SUBMIT);

            // A return of 1 leaves the dialog open for another try or Cancel; otherwise the dialog
            // closes.
            if (MessageDialogs.showApiError(this, crq) == 1)
            {
                return;
            }

            setVisible(false);
            dispose();
        }
        catch (Exception ex)
        {
            // The exception is logged and shown; the dialog stays open.
            ErrorLogger.log(ex);
            MessageDialogs.showMessage(this, ex.toString());
            return;
        }
        finally
        {
            getGlassPane().setVisible(false);
        }
    }


    private void refreshButtonActionPerformed(ActionEvent evt)
    {
        // Repeats the full mode 3 LIST request and rebuilds every row.
        loadCustomers();
    }


    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Closes without submitting anything.
        setVisible(false);
        dispose();
    }

}
