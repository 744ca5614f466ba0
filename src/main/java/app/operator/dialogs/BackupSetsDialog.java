/*
 * Lets the operator pick one backup set from a sortable, single-selection table and reports the
 * pick back to the caller. The constructor lays out the table, the Select and Close buttons and a
 * footer, then hands the API client to setContext. setContext configures selection, sorting, the
 * saved column layout and widths, records the minimum size and loads the rows through
 * refreshTable. refreshTable fills the shared BackupSetTableModel, which the RowSorter wraps for
 * display. Select and Close only set result and dispose the dialog, and getSelectedSet combines
 * result with the table's selection afterwards.
 */
package app.operator.dialogs;

import ds.api.BackupSetsListRequest;
import ds.api.BackupSetsRequest;
import ds.api.BackupSet;
import ds.api.abstractapi.ApiClient;
import ds.help.HelpTopics;
import ds.operator.Capabilities;
import ds.operator.DSOperator;
import ds.operator.tables.BackupSetTableModel;
import ds.util.BusyException;
import ds.util.BusyGuard;
import ds.util.TableLayoutSaver;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import widgets.beans.IconButton;
import widgets.beans.InfoPanel;
import ds.pictures.Icons;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class BackupSetsDialog extends BaseDialog {
/**
 * Shared by both button handlers; when enter throws BusyException the handler returns without
 * changing result.
 */
BusyGuard guard = new BusyGuard();

BackupSetTableModel model = new BackupSetTableModel();

/**
 * The table shows this sorter rather than the model, so table row indices are view indices and
 * must be mapped with toModel before reading the model.
 */
RowSorter sortedModel = new RowSorter(model);

private ApiClient context;

/**
 * 1 after Select, otherwise 0 (initial value, Close, or closing the window); getSelectedSet
 * returns a set only for 1.
 */
int result = 0;

@Override
public final String getDialogTitle() {
    return HelpTopics.BACKUP_SETS;
}

/**
 * Loads rows with whichever request the server supports. Without the LIST_BACKUP_SETS capability
 * it sends BackupSetsListRequest and uses its items as they come. With it, it sends
 * BackupSetsRequest and converts each BackupSet through OperatorWindow.toBackupSetInfo into a
 * fresh list, so three sets give three rows. Any exception is logged and the model keeps whatever
 * rows it had.
 */
private void refreshTable() {
    try {
        if (!DSOperator.supports(context, Capabilities.LIST_BACKUP_SETS)) {
            BackupSetsListRequest listRequest = new BackupSetsListRequest();
            context.send(listRequest, BackupSetsListRequest.ID);
            MessageDialogs.showApiError(BackupSetsDialog.this, listRequest);
            model.setRows(listRequest.items);
            return;
        }
        BackupSetsRequest setsRequest = new BackupSetsRequest();
        context.send(setsRequest, BackupSetsRequest.ID);
        MessageDialogs.showApiError(BackupSetsDialog.this, setsRequest);
        BackupSetsListRequest listRequest = new BackupSetsListRequest();
        // Conversion keeps the server's order; the sorter applies the user's ordering on top of
        // the model.
        for (int i = 0; i < setsRequest.items.size(); i++) {
            listRequest.items.add(OperatorWindow.toBackupSetInfo(((BackupSet)setsRequest.items.get(i))));
        }
        model.setRows(listRequest.items);
    } catch (Exception e) {
        ErrorLogger.log(e);
    }
}

{
    // Placeholder until setContext, called at the end of the constructor, stores the real client;
    // refreshTable needs that client.
    context = null;
}

JTable table;

/**
 * Recorded in setContext after pack; the resize listener uses it as the floor for both width and
 * height.
 */
Dimension baseSize;

JButton selectButton;

private JButton closeButton;

private JPanel buttonPanel;

private JPanel spacerPanel;

private JScrollPane scrollPane;

private InfoPanel footer;

/**
 * Builds and packs every component before calling setContext, so the client is stored and rows are
 * loaded only once the layout exists.
 */
public BackupSetsDialog(OperatorWindow owner, boolean modal, ApiClient api) {
    super(owner, true);
    scrollPane = new JScrollPane();
    table = new JTable();
    buttonPanel = new JPanel();
    spacerPanel = new JPanel();
    selectButton = new IconButton();
    closeButton = new IconButton();
    footer = new InfoPanel();
    this.getContentPane().setLayout(new GridBagLayout());
    ResourceBundle bundle = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle(bundle.getString("selectSet.title"));
    addComponentListener(new java.awt.event.ComponentAdapter() {
        // keep the dialog from shrinking below its initial size
        public void componentResized(ComponentEvent event) {
            Dimension size = getSize();
            // Each dimension is clamped on its own: with a base of 640x380, a drag to 500x420
            // gives setSize(640, 420); if neither dimension shrank, setSize is not called.
            if (size.height < baseSize.height || size.width < baseSize.width) {
                if (size.height < baseSize.height) {
                    size.height = baseSize.height;
                }
                if (size.width < baseSize.width) {
                    size.width = baseSize.width;
                }
                setSize(size);
            }
        }
    });
    scrollPane.setMinimumSize(new Dimension(400, 300));
    scrollPane.setPreferredSize(new Dimension(620, 300));
    table.setModel(sortedModel);
    // With auto-resize off, columns keep the widths set in setContext (610 pixels in total) and
    // the scroll pane scrolls horizontally when it is narrower.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    scrollPane.setViewportView(table);
    GridBagConstraints gridBag0;
    gridBag0 = new GridBagConstraints();
    gridBag0.gridx = 0;
    gridBag0.gridy = 0;
    gridBag0.gridwidth = 2;
    gridBag0.gridheight = 1;
    gridBag0.weightx = 1.0;
    gridBag0.weighty = 1.0;
    gridBag0.insets = new Insets(5, 5, 5, 5);
    gridBag0.anchor = GridBagConstraints.NORTH;
    // Row 0 spans both grid columns and carries all the weight, so the table absorbs every change
    // in dialog size.
    gridBag0.fill = GridBagConstraints.BOTH;
    this.getContentPane().add(scrollPane, gridBag0);
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setMinimumSize(new Dimension(400, 26));
    buttonPanel.setPreferredSize(new Dimension(620, 26));
    GridBagConstraints gridBag1;
    gridBag1 = new GridBagConstraints();
    gridBag1.gridx = 0;
    gridBag1.gridy = 0;
    gridBag1.gridwidth = 1;
    gridBag1.gridheight = 1;
    gridBag1.weightx = 1.0;
    gridBag1.weighty = 0.0;
    gridBag1.fill = (GridBagConstraints.BOTH);
    // The spacer takes all horizontal weight, pushing Select and Close to the right edge of the
    // button panel.
    buttonPanel.add(spacerPanel, gridBag1);
    selectButton.setIcon(Icons.SAVE);
    selectButton.setText(bundle.getString("button.select"));
    selectButton.setMargin(new Insets(2, 2, 2, 2));
    selectButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent event) {
            try {
                guard.enter();
                // Only records the outcome and closes; the caller then reads the table selection
                // through getSelectedSet after dispose.
                result = 1;
                setVisible(false);
                dispose();
            } catch (BusyException e) {
                return;
            } finally {
                guard.exit();
            }
        }
    });
    GridBagConstraints gridBag2;
    gridBag2 = new GridBagConstraints();
    gridBag2.gridx = 1;
    gridBag2.gridy = 0;
    gridBag2.gridwidth = 1;
    gridBag2.gridheight = 1;
    gridBag2.weightx = 0.0;
    gridBag2.weighty = 0.0;
    gridBag2.insets = new Insets(5, 5, 5, 5);
    buttonPanel.add(selectButton, gridBag2);
    closeButton.setIcon(Icons.CLOSE);
    closeButton.setText(bundle.getString("button.close"));
    closeButton.setMargin(new Insets(2, 2, 2, 2));
    closeButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent event) {
            try {
                guard.enter();
                result = 0;
                setVisible(false);
                dispose();
            } catch (BusyException e) {
                return;
            } finally {
                guard.exit();
            }
        }
    });
    GridBagConstraints gridBag3;
    gridBag3 = new GridBagConstraints();
    gridBag3.gridx = 2;
    gridBag3.gridy = 0;
    gridBag3.gridwidth = 1;
    gridBag3.gridheight = 1;
    gridBag3.weightx = 0.0;
    gridBag3.weighty = 0.0;
    gridBag3.insets = new Insets(5, 5, 5, 5);
    buttonPanel.add(closeButton, gridBag3);
    GridBagConstraints gridBag4;
    gridBag4 = new GridBagConstraints();
    gridBag4.gridx = 1;
    gridBag4.gridy = 1;
    gridBag4.gridwidth = 1;
    gridBag4.gridheight = 1;
    gridBag4.weightx = 0.0;
    gridBag4.weighty = 0.0;
    gridBag4.insets = new Insets(5, 5, 5, 5);
    gridBag4.anchor = (GridBagConstraints.CENTER);
    gridBag4.fill = (GridBagConstraints.HORIZONTAL);
    // Buttons go in grid column 1 of row 1 and the footer in column 0, so the footer sits at the
    // bottom left beside them.
    this.getContentPane().add(buttonPanel, gridBag4);
    GridBagConstraints gridBag5;
    gridBag5 = new GridBagConstraints();
    gridBag5.gridx = 0;
    gridBag5.gridy = 1;
    gridBag5.gridwidth = 1;
    gridBag5.gridheight = 1;
    gridBag5.weightx = 0.0;
    gridBag5.weighty = 0.0;
    gridBag5.anchor = (GridBagConstraints.SOUTHWEST);
    this.getContentPane().add(footer, gridBag5);
    this.pack();
    setContext(api);
}

/** The backup set chosen with Select, null after Close. */
public BackupSet getSelectedSet() {
    int row = table.getSelectedRow();
    // Null when the dialog was not confirmed with Select or no row is selected; otherwise the view
    // row is mapped to the model row, e.g. view row 0 under a sort may be model row 4.
    return result == 1 && row >= 0 ? model.getRow(sortedModel.toModel(row)) : null;
}

private void setContext(ApiClient context) {
    this.context = context;
    this.pack();
    // With single selection getSelectedRow names the only chosen row; the selection interval is
    // set to row 0 before refreshTable loads any rows.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().setSelectionInterval(0, 0);
    sortedModel.attach(table);
    TableLayoutSaver.restoreLayout(this, table, "backupsets.txt", null);
    // Keeps Select enabled only while a row is selected; the state right after loading is set
    // explicitly at the end of this method.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {
            selectButton.setEnabled(table.getSelectedRowCount()>0);
        }
    });
    // Preferred widths for columns 0 to 5 by index; the model must expose at least six columns or
    // getColumn throws.
    int widths[] = { 200, 50, 110, 90, 80, 80};
    for (int i = 0; i < widths.length; i++) {
        table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
    }
    // Taken after pack, so the minimum enforced by the resize listener is the packed size.
    baseSize = getSize();
    refreshTable();
    // Select starts enabled only if a row is selected once the rows are in.
    selectButton.setEnabled(table.getSelectedRowCount()> 0);
}
}
