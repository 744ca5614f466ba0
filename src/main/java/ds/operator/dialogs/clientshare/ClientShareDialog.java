package ds.operator.dialogs.clientshare;

import ds.api.ClientShareRequest;
import ds.api.ClientRecord;
import widgets.beans.IconButton;
import ds.operator.DSOperator;
import ds.util.TableLayoutSaver;
import ds.util.SwingUtils;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.errmsg.MessageDialogs;
import ds.errmsg.ErrorLogger;
import ds.help.HelpTopics;
import ds.pictures.Icons;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.DialogStack;
import ds.util.windows.BaseDialog;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog that lists the clients the server returns for query mode 2. The selected rows are
 * sent back as an UPDATE in the same mode. ClientUnshareDialog is the same layout using mode 4.
 */
public final class ClientShareDialog extends BaseDialog {

    // read-only table model with typed columns
    private DefaultTableModel tableModel = new DefaultTableModel(new Object[][]{},
                new String[]{Messages.text("common.account.id"),
			Messages.text("common.client.id"),
			Messages.text("common.clientno"),
			Messages.text("common.accountno"),
			Messages.text("common.customername")}) {

	// The order must match the column titles: two Long ids, then three strings.
	// shareButtonActionPerformed casts cell values to exactly these types, so changing one here
	// means changing the cast there.
	private Class[] columnClasses = new Class[]{
		Long.class, Long.class, String.class, String.class, String.class
	};

	public final Class getColumnClass(int columnIndex) {
	    return columnClasses[columnIndex];
	}

	// No cell is ever editable, so every value sent on share is exactly what the last load
	// received from the server.
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
	    return false;
	}
    };
    /**
     * The table displays this sorter, not tableModel. Rows are added to tableModel and reach the
     * table only through it.
     */
    private RowSorter sortedModel = new RowSorter(tableModel);

    // connection used to query and share the clients
    ApiClient api;
    
    private DialogStack dialogHelper = new DialogStack();
    private Frame operator;

    /** Creates new form ClientShareDialog */
    public ClientShareDialog() {
	// This form leaves api and operator null and loads nothing. A later loadClients would throw a
	// NullPointerException inside its try; it would be logged and shown.
	initComponents();
    }

    /** Creates new ClientShareDialog */
    public ClientShareDialog(DSOperator opr, ApiClient api) {
	super(opr, true);
	this.operator = opr;
	this.api = api;
	initComponents();

	// Indexes 0 to 4 are the five columns of tableModel. Adding or removing a column means
	// changing these lines.
	clientTable.getColumnModel().getColumn(0).setPreferredWidth(70);
	clientTable.getColumnModel().getColumn(1).setPreferredWidth(70);
	clientTable.getColumnModel().getColumn(2).setPreferredWidth(120);
	clientTable.getColumnModel().getColumn(3).setPreferredWidth(120);
	clientTable.getColumnModel().getColumn(4).setPreferredWidth(180);

	this.sortedModel.install(clientTable);
	loadClients();

	// allow several clients to be selected
	clientTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	clientTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		updateShareButton();
	    }
	});

	this.updateShareButton();

	// equalize the widths of these buttons
	SwingUtils.equalizeButtonWidths(new JButton[]{refreshButton, shareButton, cancelButton});

	// set up the table layout saver so that the position and layout
	// of the colums in the table are remembered
	String layoutKey = "clients_share";
	String dialogTitle = Messages.text("GrpAdmin.clients.share.title");
	// The machine name from the connection info is wrapped in brackets, so "host1" gives
	// "(host1)". A missing entry gives "(null)" through string concatenation rather than an
	// exception.
	String subtitle = "(" + (String) this.api.getInfo().get("MachineName") + ")";
	TableLayoutSaver.attach(this, clientTable, layoutKey, dialogTitle, subtitle);
    }


    @Override
    public final String getHelpId() {
	return HelpTopics.CLIENTS_SHARE;
    }


    
    // update the enabled state of the share button
    final void updateShareButton() {
	// Enabled for one or more selected rows, so an empty table leaves it disabled.
	boolean enabled = clientTable.getSelectedRowCount() > 0;
	shareButton.setEnabled(enabled);
    }


    // load the client list 
    final void loadClients() {
	// Replaces the table contents with the server's list for mode 2. The glass pane blocks input
	// during the round trip, and finally hides it again whether the load succeeds or throws.
	try {
	    getGlassPane().setVisible(true);
	    ClientShareRequest sac = new ClientShareRequest();

	    // selects which clients the server lists
	    sac.mode = 2L;

	    // send the message to the server
	    api.send(sac, ClientShareRequest.QUERY);

	    // check for any error we can display
	    MessageDialogs.showApiError(this, sac);

	    // we now have our clients.  We'll install them into
	    // the table and move on.
	    tableModel.setRowCount(0);
	    // Rows are cleared here after send returns, or in the catch below if send throws. The
	    // showApiError result is not checked, so whatever responseData holds is still
	    // loaded after an error message.
	    for (int cn = 0; cn < sac.responseData.size(); cn++) {
		ClientRecord cl = (ClientRecord) sac.responseData.get(cn);
		tableModel.addRow(new Object[]{
			    cl.accountId,
			    cl.clientId,
			    cl.clientNo,
			    cl.accountNo,
			    cl.customerName
			});
	    }
	} catch (Exception e) {
	    ErrorLogger.log(e);
	    tableModel.setRowCount(0);
	    MessageDialogs.showMessage(this, e.toString(), getTitle());
	} finally {
	    getGlassPane().setVisible(false);
	}
	// This sits outside the try, so the button state is refreshed even when the load failed or
	// emptied the table.
	this.updateShareButton();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
	scrollPane = new javax.swing.JScrollPane();
	clientTable = new JTable();
	buttonPanel = new javax.swing.JPanel();
	shareButton = new IconButton();
	refreshButton = new IconButton();
	cancelButton = new IconButton();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle(Messages.text("GrpAdmin.clients.share.title"));
	setModal(true);
	addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent evt) {
		    closeDialog(evt);
		}
	    });

	getContentPane().setLayout(new java.awt.GridBagLayout());

	scrollPane.setPreferredSize(new java.awt.Dimension(560, 480));
	clientTable.setModel(this.sortedModel);
	clientTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
	scrollPane.setViewportView(clientTable);

	java.awt.GridBagConstraints gridBagConstraints1;
	gridBagConstraints1 = new java.awt.GridBagConstraints();
	// The table spans three grid cells and takes all extra space when the dialog grows. The button
	// panel gets no weight and keeps its preferred width.
	gridBagConstraints1.gridwidth = 3;
	gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints1.weightx = 1.0;
	gridBagConstraints1.weighty = 1.0;
	gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 0);
	getContentPane().add(scrollPane, gridBagConstraints1);

	buttonPanel.setMaximumSize(new java.awt.Dimension(200, 400));
	buttonPanel.setPreferredSize(new java.awt.Dimension(130, 100));
	buttonPanel.setLayout(new java.awt.GridBagLayout());

	shareButton.setIcon(Icons.ok);
	shareButton.setText(Messages.text("button.share"));
	shareButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    shareButtonActionPerformed(evt);
		}
	    });

	java.awt.GridBagConstraints gridBagConstraints4;
	gridBagConstraints4 = new java.awt.GridBagConstraints();
	gridBagConstraints4.gridx = 0;
	gridBagConstraints4.gridy = 0;
	gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints4.insets = new java.awt.Insets(10, 3, 3, 3);
	buttonPanel.add(shareButton, gridBagConstraints4);

	refreshButton.setIcon(Icons.refresh);
	refreshButton.setText(Messages.text("button.refresh.r"));
	refreshButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    refreshButtonActionPerformed(evt);
		}
	    });

	java.awt.GridBagConstraints gridBagConstraints3;
	gridBagConstraints3 = new java.awt.GridBagConstraints();
	gridBagConstraints3.gridx = 0;
	gridBagConstraints3.gridy = 1;
	gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
	buttonPanel.add(refreshButton, gridBagConstraints3);

	cancelButton.setIcon(Icons.cancel);
	cancelButton.setText(Messages.text("button.cancel"));
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    cancelButtonActionPerformed(evt);
		}
	    });

	java.awt.GridBagConstraints gridBagConstraints2;
	gridBagConstraints2 = new java.awt.GridBagConstraints();
	gridBagConstraints2.gridx = 0;
	gridBagConstraints2.gridy = 2;
	gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTH;
	// This is the only vertical weight in the panel, so spare height falls below the last button
	// and the buttons stay packed at the top.
	gridBagConstraints2.weighty = 1.0;
	gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
	buttonPanel.add(cancelButton, gridBagConstraints2);

	java.awt.GridBagConstraints gridBagConstraints5;
	gridBagConstraints5 = new java.awt.GridBagConstraints();
	gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints5.insets = new java.awt.Insets(3, 0, 3, 3);
	getContentPane().add(buttonPanel, gridBagConstraints5);

	pack();
    }//GEN-END:initComponents

    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
	// remove this dialog
	this.setVisible(false);
	this.dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
	this.loadClients();
    }//GEN-LAST:event_refreshButtonActionPerformed

    
    /**
     * Sends the selected rows back as an UPDATE in mode 2 and closes only on success. If
     * showApiError reports an error (returns 1) or an exception is thrown, the dialog stays open
     * with the selection intact.
     */
    private void shareButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_shareButtonActionPerformed
	try {
	    getGlassPane().setVisible(true);

	    // locate the columns by their titles
	    int accountIdCol = -1;
	    int clientIdCol = -1;
	    int clientNoCol = -1;
	    int accountNoCol = -1;
	    int customerNameCol = -1;
	    // Columns are found by comparing model column names, ignoring case, with the same message
	    // texts the model was built from. If two keys produce the same text, the later column wins
	    // for both.
	    for (int col = 0; col < clientTable.getModel().getColumnCount(); col++) {
		if (clientTable.getModel().getColumnName(col).equalsIgnoreCase(Messages.text("common.account.id"))) {
		    accountIdCol = col;
		}
		if (clientTable.getModel().getColumnName(col).equalsIgnoreCase(Messages.text("common.client.id"))) {
		    clientIdCol = col;
		}
		if (clientTable.getModel().getColumnName(col).equalsIgnoreCase(Messages.text("common.clientno"))) {
		    clientNoCol = col;
		}
		if (clientTable.getModel().getColumnName(col).equalsIgnoreCase(Messages.text("common.accountno"))) {
		    accountNoCol = col;
		}
		if (clientTable.getModel().getColumnName(col).equalsIgnoreCase(Messages.text("common.customername"))) {
		    customerNameCol = col;
		}
	    }
	    // If any title is not found, nothing is sent and the dialog stays open. The finally block
	    // still hides the glass pane.
	    if (accountIdCol < 0 || clientIdCol < 0 || clientNoCol < 0 || accountNoCol < 0 || customerNameCol < 0) {
		return;
	    }

	    ClientShareRequest sac = new ClientShareRequest();
	    sac.mode = 2L;

	    // add every selected client to the request
	    int[] selectedRows = clientTable.getSelectedRows();
	    for (int i = 0; i < selectedRows.length; i++) {
		int row = selectedRows[i];
		ClientRecord cl = new ClientRecord();
		// These casts rely on the column classes declared for tableModel.
		cl.accountId = (Long) clientTable.getModel().getValueAt(row, accountIdCol);
		cl.clientId = (Long) clientTable.getModel().getValueAt(row, clientIdCol);
		cl.clientNo = (String) clientTable.getModel().getValueAt(row, clientNoCol);
		cl.accountNo = (String) clientTable.getModel().getValueAt(row, accountNoCol);
		cl.customerName = (String) clientTable.getModel().getValueAt(row, customerNameCol);
		sac.requestData.add(cl);
	    }

	    // send the message to the server
	    api.send(sac, ClientShareRequest.UPDATE);

	    // keep the dialog open if an error was shown
	    if (MessageDialogs.showApiError(this, sac) == 1) {
		return;
	    }

	    // hide this window
	    setVisible(false);
	    dispose();
	} catch (Exception e) {
	    ErrorLogger.log(e);
	    // The error is shown to the user as well as logged, and the dialog stays open.
	    MessageDialogs.showMessage(this, e.toString(), getTitle());
	    return;
	} finally {
	    getGlassPane().setVisible(false);
	}
    }//GEN-LAST:event_shareButtonActionPerformed

    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
	this.setVisible(false);
	this.dispose();
    }//GEN-LAST:event_closeDialog

    @Override
    public final void onDismiss() {
	dialogHelper.release();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton shareButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane scrollPane;
    JTable clientTable;
    // End of variables declaration//GEN-END:variables

}
