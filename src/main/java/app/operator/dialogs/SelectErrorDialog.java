/*
 * Shows a dialog listing error events fetched from the server and lets the user mark or unmark
 * them, keeping the marked event ids in the table model as a list in ascending order. The
 * constructor copies the caller's ids into the model, sends either the all-errors or the errors
 * request, flags each returned record whose id is in that list, and then wires up the sortable
 * table. Select and Deselect act on the highlighted rows and update both each record's selected
 * flag and the id list, while updateButtons works out which of the two apply. OK and Cancel only
 * set the result flag and dispose the dialog.
 */
package app.operator.dialogs;

import ds.api.EventRecord;
import ds.api.EventRequest;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import widgets.beans.InfoPanel;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.tables.ErrorTableModel;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.TableLayoutSaver;
import ds.util.UtilException;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public final class SelectErrorDialog extends BaseDialog {
           
    private JScrollPane tableScroll = new JScrollPane();
    JTable errorTable = new JTable();
    private JPanel buttonPanel = new JPanel();
    private InfoPanel messageLabel = new InfoPanel();
    private IconButton okButton = new IconButton();
    private IconButton cancelButton = new IconButton();
    IconButton selectButton = new IconButton();
    IconButton deselectButton = new IconButton();
    
    /**
     * Holds the fetched records, their row count and the marked-id list. The dialog writes these
     * fields directly and fires the table events itself.
     */
    ErrorTableModel errorTableModel = new ErrorTableModel();
    /**
     * Sorting wrapper that is installed as the table's model; view row indices must go through
     * modelRow before they index records.
     */
    RowSorter rowSorter = new RowSorter(errorTableModel);
    BusyGuard busyGuard = new BusyGuard();
    /**
     * Packed size taken before any data is loaded; the resize handler keeps the dialog at least
     * this large.
     */
    Dimension minimumSize;
    // 1 = OK, 0 = cancel
    int result = 0;
    
    /** Creates new form SelectErrorDialog */
    public SelectErrorDialog(
            EventLogDialog owner, 
            boolean modal, 
            List selectedIds,
            ApiClient client,
            EventRequest request, 
            boolean showAllErrors) {
        // Call the BaseDialog constructor.
        super(owner, true);
        setTitle(Messages.getString("SelectError.title"));
        addComponentListener(new java.awt.event.ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
                formComponentResized(e);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog(e);
            }            
        });
        getContentPane().setLayout(new GridBagLayout());
        tableScroll.setMinimumSize(new Dimension(400, 250));
        tableScroll.setPreferredSize(new Dimension(750, 400));
        // An empty placeholder model lets pack size the dialog from the scroll pane's preferred
        // size before any rows or columns exist.
        errorTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        errorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableScroll.setViewportView(errorTable);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(tableScroll, constraints);
        buttonPanel.setLayout(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        buttonPanel.add(messageLabel, constraints);
        okButton.setIcon(Icons.okIcon);
        okButton.setText(Messages.getString("button.ok"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 10, 5, 10);
        buttonPanel.add(okButton, constraints);
        cancelButton.setIcon(Icons.cancelIcon);
        cancelButton.setText(Messages.getString("button.cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 10, 5, 10);
        buttonPanel.add(cancelButton, constraints);
        selectButton.setIcon(Icons.selectIcon);
        selectButton.setText(Messages.getString("button.select"));
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });
           constraints = new GridBagConstraints();
           constraints.gridx = 3;
           constraints.gridy = 0;
           constraints.insets = new Insets(5, 10, 5, 10);
           buttonPanel.add(selectButton, constraints);
        deselectButton.setIcon(Icons.deselectIcon);
        deselectButton.setText(Messages.getString("button.deselect"));
        deselectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectButtonActionPerformed(evt);
            }
        });
           constraints = new GridBagConstraints();
           constraints.gridx = 4;
           constraints.gridy = 0;
           constraints.insets = new Insets(5, 10, 5, 10);
           buttonPanel.add(deselectButton, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, constraints);

        pack();
        minimumSize = getSize();
        // The sorter replaces the placeholder only after minimumSize has been captured from the
        // empty layout.
        errorTable.setModel(rowSorter);
        rowSorter.attachTo(errorTable);

        // Load the table.
        // Every entry must be a Long, or the casts in the marking loop and the button handlers
        // throw ClassCastException.
        errorTableModel.selectedIds.clear();
        // addAll copies the caller's ids into the model's own list, so later marking changes that
        // list and not the caller's.
        errorTableModel.selectedIds.addAll(selectedIds);
        try {
            // The request object also holds the response: send fills request.items, which then
            // becomes the table's record list.
            if (showAllErrors) {
                client.send(request, EventRequest.allErrorsRequest);
            } else {
                client.send(request, EventRequest.errorsRequest);
            }
            // hasError gates the message, so a successful reply shows nothing. A thrown exception
            // is only logged, and the table is still filled from whatever request.items holds.
            if (MessageDialogs.hasError(request)) {
                MessageDialogs.showError(null, request);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        int oldRowCount = errorTableModel.rowCount;
        errorTableModel.rowCount = request.items.size();
        errorTableModel.records = request.items;
        // Mark the records whose ids are already selected.
        for (int i=0; i<errorTableModel.rowCount; i++) {
            // Each record is compared with every selected id, stopping at the first match. Records
            // with no match keep the selected value that arrived with them.
            EventRecord record = (EventRecord) errorTableModel.records.get(i);
            for (int j=0; j<errorTableModel.selectedIds.size(); j++) {
                if (record.id == ((Long) errorTableModel.selectedIds.get(j)).longValue()) {
                    record.selected = 1L;
                    break;
                }
            }
        }
        // Example: with 10 old rows and 6 new ones, rows 6 to 9 are reported as deleted; with 4
        // old and 6 new, rows 4 to 5 are reported as inserted. fireTableDataChanged then refreshes
        // every row in both cases.
        if (errorTableModel.rowCount < oldRowCount) {
            errorTableModel.fireTableRowsDeleted(errorTableModel.rowCount, oldRowCount - 1);
        }
        if (errorTableModel.rowCount > oldRowCount) {
            errorTableModel.fireTableRowsInserted(oldRowCount, errorTableModel.rowCount - 1);
        }
        errorTableModel.fireTableDataChanged();

        // Column 0 is pinned to 20 pixels. widths[i] goes to column i+1, so 80 sets column 1 and
        // 400 sets column 2; the model needs at least six columns or getColumn throws.
        errorTable.getColumnModel().getColumn(0).setMaxWidth(20);
        errorTable.getColumnModel().getColumn(0).setPreferredWidth(20);
        errorTable.getColumnModel().getColumn(0).setMinWidth(20);
        int[] widths = {80, 400, 120, 50, 50};
        for (int i=0; i<widths.length; i++) {
            errorTable.getColumnModel().getColumn(i+1).setPreferredWidth(widths[i]);
        }

        // Multiple intervals let Select and Deselect act on many rows at once, and every selection
        // change reruns updateButtons.
        errorTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        errorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // With no rows highlighted yet, the selected row count is 0, so this first call leaves
        // both buttons disabled.
        updateButtons();

        TableLayoutSaver.restore(this, errorTable, "ErrorID.txt", null);            
    }

    /**
     * Checks each highlighted row, mapped to its model row, by the value in model column 5: null
     * counts as unmarked and enables Select, and any other value enables Deselect. The loop stops
     * early once both are enabled. Example: two highlighted rows with values null and 1 enable
     * both buttons.
     */
    final void updateButtons() {
        // Select is enabled if any selected row is unmarked,
        // Deselect if any selected row is marked.
        int selectedRowCount = errorTable.getSelectedRowCount();
        boolean selectEnabled = false;
        boolean deselectEnabled = false;
        if (selectedRowCount > 0) {
            int[] rows = errorTable.getSelectedRows();
            for (int i=0; i<selectedRowCount; i++) {
                int row = rows[i];
                Object value = errorTableModel.getValueAt(rowSorter.modelRow(row), 5);
                if (value == null) {
                    selectEnabled = true;
                } else {
                    deselectEnabled = true;
                }
                if (selectEnabled && deselectEnabled) {
                    break;
                }
            }
        }
        selectButton.setEnabled(selectEnabled);
        deselectButton.setEnabled(deselectEnabled);
    }
    
    @Override
    public final String getHelpTopic() {
        return HelpTopics.selectErrorTopic;
    }

    /**
     * Applies the same floor as the other dialog: a width or height below the packed size is
     * raised back, and the follow-up resize event then passes the check.
     */
    private void formComponentResized(ComponentEvent evt) {
        // Keep the dialog from shrinking below its packed size.
        Dimension size = getSize();
        if (size.height < minimumSize.height || size.width < minimumSize.width) {
            if (size.height < minimumSize.height) {
                size.height = minimumSize.height;
            }
            if (size.width < minimumSize.width) {
                size.width = minimumSize.width;
            }
            setSize(size);
        }
    }

    /**
     * Closing the window hides and disposes the dialog without touching result, so result keeps
     * its current value, which starts at 0.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * If acquire throws UtilException the handler returns without changing result; the finally
     * block calls release in either case.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        try {
            busyGuard.acquire();
            result = 0;
            setVisible(false);
            dispose();
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        try {
            busyGuard.acquire();
            // Set before dispose so that a caller reading result after the dialog closes sees OK.
            result = 1;
            setVisible(false);
            dispose();
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
    }

    /**
     * Marks each highlighted row that is not yet marked and adds its id to the ascending id list.
     */
    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectButtonActionPerformed
        try {
            busyGuard.acquire();
            int selectedRowCount = errorTable.getSelectedRowCount();
            if (selectedRowCount > 0) {
                int[] rows = errorTable.getSelectedRows();
                for (int i=0; i<selectedRowCount; i++) {
                    int row = rowSorter.modelRow(rows[i]);
                    EventRecord record;
                    // Because of the short-circuit, records.get runs only for rows below rowCount,
                    // and the record it returns is assigned inside the condition.
                    if (row < errorTableModel.rowCount
                            && (record = (EventRecord) errorTableModel.records.get(row)).selected != 1L) {
                        record.selected = 1L;
                        long id = record.id;
                        // Insert the id into the ascending list of selected ids.
                        boolean append = true;
                        // Example: with ids [3, 7, 12], id 9 is inserted at index 2, giving [3, 7,
                        // 9, 12]. Id 15 passes every entry and is appended, and id 7 is found so
                        // nothing is added, which keeps duplicates out.
                        for (int j=0; j<errorTableModel.selectedIds.size(); j++) {
                            long selectedId = (Long) errorTableModel.selectedIds.get(j);
                            if (id == selectedId) {
                                append = false;
                                break;
                            }
                            if (id < selectedId) {
                                append = false;
                                errorTableModel.selectedIds.add(j, new Long(id));
                                break;
                            }
                        }
                        if (append) {
                            errorTableModel.selectedIds.add(new Long(id));
                        }
                    }
                }
                // repaint shows the changed flags, since no table event is fired. After the loop
                // every highlighted row in range is marked, so the buttons are set directly
                // instead of through updateButtons.
                errorTable.repaint();
                selectButton.setEnabled(false);
                deselectButton.setEnabled(true);
            }
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
}//GEN-LAST:event_selectButtonActionPerformed

    /**
     * Does the reverse of select: clears the flag of each highlighted, marked row and removes its
     * id from the list. Only the first matching entry is removed.
     */
    private void deselectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deselectButtonActionPerformed
        try {
            busyGuard.acquire();
            int selectedRowCount = errorTable.getSelectedRowCount();
            if (selectedRowCount > 0) {
                int[] rows = errorTable.getSelectedRows();
                for (int i=0; i<selectedRowCount; i++) {
                    int row = rowSorter.modelRow(rows[i]);
                    EventRecord record;
                    if (row < errorTableModel.rowCount
                            && (record = (EventRecord) errorTableModel.records.get(row)).selected != 0L) {
                        record.selected = 0L;
                        long id = record.id;
                        for (int j=0; j<errorTableModel.selectedIds.size(); j++) {
                            if (id == ((Long) errorTableModel.selectedIds.get(j)).longValue()) {
                                errorTableModel.selectedIds.remove(j);
                                break;
                            }
                        }
                    }
                }
                // Every highlighted row in range is now unmarked, so Select turns on and Deselect
                // off without a call to updateButtons.
                errorTable.repaint();
                selectButton.setEnabled(true);
                deselectButton.setEnabled(false);
            }
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
    }//GEN-LAST:event_deselectButtonActionPerformed
}
