/*
 * A Swing page that lists one report's delivery schedules in a sortable table and lets the user
 * add, edit and delete rows through a modal ScheduleEditDialog. Pending edits live in
 * ScheduleTableModel, which keeps new, modified and removed rows apart until commitChanges. For an
 * existing report (id > 0), validatePage sends deletes, then updates, then adds, then saves the
 * selection of each new or edited row. saveNewEntries sends every new row stamped with the
 * report's current id. dialogTracker lets onDialogClose close any edit dialog still open.
 */
package app.operator.schedule.panel;

import ds.api.ScheduleRequest;
import ds.api.ReportSelection;
import ds.api.ReportDefinition;
import ds.api.ReportOptions;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.ScheduleEditDialog;
import ds.operator.schedule.model.ScheduleTableModel;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.dialog.BasicPage;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.DialogStack;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ReportSchedulePanel extends BasicPage {
    /**
     * Holds each edit dialog only while it is shown, so onDialogClose can close one that is still
     * open.
     */
    DialogStack dialogTracker = new DialogStack();

    /**
     * The table reaches this model only through sorter, so view row indices must pass through
     * toModelIndex before they index the model.
     */
    ScheduleTableModel scheduleModel = new ScheduleTableModel();

    RowSorter sorter = new RowSorter(scheduleModel);

    /**
     * report and service stay null after the no-arg constructor; the add button, the load and both
     * save methods read them, so they need the two-arg constructor.
     */
    ReportDefinition report;
    ApiClient service;

    private JScrollPane scrollPane;
    
    JTable table;
    JButton addButton;
    JButton deleteButton;
    JButton editButton;
    
    private JPanel settingsPanel = new JPanel();

    public ReportSchedulePanel() {
        
        scrollPane = new JScrollPane();
        table = new JTable();
        addButton = new IconButton();
        deleteButton = new IconButton();
        editButton = new IconButton();
        
        // Widths are equalized when the panel or an ancestor is added or shown, once the buttons'
        // own sizes are known.
        this.addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent event) {
                SwingUtils.equalizeButtonWidths(new JButton[]{addButton, deleteButton, editButton});
            }

            public void ancestorRemoved(AncestorEvent event) {
                //do nothing
            }

            public void ancestorMoved(AncestorEvent event) {
                //do nothing
            }
        });
        
        this.setLayout(new GridBagLayout());
        
        settingsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("schedule.reports.settings")));
        settingsPanel.setLayout(new GridBagLayout());
        
        scrollPane.setMinimumSize(new Dimension(250, 200));
        scrollPane.setPreferredSize(new Dimension(350, 200));

        table.setModel(sorter);
        // With auto-resize off, the preferred column widths set below are kept, and the scroll
        // pane scrolls sideways when the columns are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane.setViewportView(table);
    
        // The table spans four grid rows in column 0 and takes all extra space; the buttons go in
        // column 1 as add (row 0), edit (row 1), delete (row 2).
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.gridx = 0;
        constraints1.gridy = 0;
        constraints1.gridheight = 4;
        constraints1.fill = GridBagConstraints.BOTH;
        constraints1.weightx = 1.0;
        constraints1.weighty = 1.0; 
        constraints1.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(scrollPane, constraints1);
        
        addButton.setIcon(Icons.ADD);
        addButton.setText(Messages.getString("button.add.d"));
        addButton.setMargin(new Insets(2, 5, 2, 5));
        
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The new row starts from these values and carries the current report's id; report
                // must be non-null here.
                ReportOptions options = new ReportOptions();
                options.reportType = 6L;
                options.status = 1;
                options.reportId = report.id;
                ReportSelection selection = new ReportSelection();
                // The panel's window must be a JDialog or the cast throws; the dialog is modal, so
                // show() blocks until it closes.
                ScheduleEditDialog dialog = new ScheduleEditDialog((JDialog) SwingUtilities.getWindowAncestor(ReportSchedulePanel.this),
                    true, service, options, selection);
                dialogTracker.push(dialog);
                
                dialog.setLocationRelativeTo(ReportSchedulePanel.this);
                dialog.show();
                dialogTracker.remove(dialog);
                // Only a result of 1 adds the row; otherwise the options and selection built above
                // are dropped.
                if (dialog.result == 1) {
                    scheduleModel.addEntry(options, selection);
                    setModified(true);
                }
            }
        });

        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx = 1;
        constraints2.gridy = 0;
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(addButton, constraints2);
        
        deleteButton.setIcon(Icons.DELETE);
        deleteButton.setText(Messages.getString("schedule.details.button.delete"));
        deleteButton.setMargin(new Insets(2, 5, 2, 5));
        
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // getSelectedRow gives a view index, or -1 with no selection; after sorting, view
                // row 0 may be model row 3, hence the conversion.
                int row = table.getSelectedRow();
                if (row >= 0) {
                    row = sorter.toModelIndex(row);
                    // Removals are collected by the model and sent later by validatePage through
                    // removedEntries.
                    scheduleModel.removeEntry(row);
                    setModified(true);
                } 
            }
        });
        
        GridBagConstraints constraints3 = new GridBagConstraints();
        constraints3.gridx = 1;
        constraints3.gridy = 2;
        constraints3.fill = GridBagConstraints.HORIZONTAL;
        constraints3.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(deleteButton, constraints3);

        editButton.setIcon(Icons.EDIT);
        editButton.setText(Messages.getString("button.edit"));
        editButton.setMargin(new Insets(2, 5, 2, 5));
        
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    row = sorter.toModelIndex(row);
                    ReportOptions options = scheduleModel.getOptions(row);
                    ReportSelection selection = scheduleModel.getSelection(row);
                    // The dialog edits a copy holding new lists with the same elements, so the
                    // row's selection keeps its items and results unless the result is 1. The
                    // options object is passed itself.
                    ReportSelection selectionCopy = new ReportSelection();
                    
                    selectionCopy.optionId = selection.optionId;
                    selectionCopy.items.addAll(selection.items);
                    selectionCopy.results.addAll(selection.results);
                    
                    ScheduleEditDialog dialog = new ScheduleEditDialog((JDialog) SwingUtilities.getWindowAncestor(ReportSchedulePanel.this),
                        true, service, options, selectionCopy);
                    dialogTracker.push(dialog);
                    
                    dialog.setLocationRelativeTo(ReportSchedulePanel.this);
                    dialog.show();
                    dialogTracker.remove(dialog);
                    if (dialog.result == 1) {
                        // The copy's lists replace the row's own lists, and the update event makes
                        // the table repaint that row.
                        scheduleModel.markRowEdited(row);
                        selection.items = selectionCopy.items;  
                        selection.results = selectionCopy.results;
                        scheduleModel.fireTableRowsUpdated(row, row);
                        setModified(true);
                    }
                } 
            }
        });
        
        GridBagConstraints constraints4 = new GridBagConstraints();
        constraints4.gridx = 1;
        constraints4.gridy = 1;
        constraints4.fill = GridBagConstraints.HORIZONTAL;
        constraints4.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(editButton, constraints4);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(5, 5, 5, 5);
        this.add(settingsPanel, constraints);
        
        // Single selection makes getSelectedRow name the one row that edit and delete act on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // These widths assume the model has at least four columns; getColumn throws otherwise.
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);
        table.getColumnModel().getColumn(3).setPreferredWidth(120);
        // Both start disabled; the selection listener below turns them on only while a row is
        // selected, and add stays enabled.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        sorter.attach(table);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent event) {
                int row = table.getSelectedRow();
                if (row < 0) {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
                else {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
           }
        });
    }
    
    /**
     * Builds the UI through this(), then loads stored schedules only when the report already has a
     * positive id.
     */
    public ReportSchedulePanel(ReportDefinition report, ApiClient service) {
        this();
        this.report = report;
        this.service = service;
        
        if (report.id > 0) {
            ScheduleRequest msg = new ScheduleRequest();
            msg.reportId = report.id;
            msg.requestType = 6L;

            try {
                // A showApiError result of 1 returns early, leaving the table empty and the
                // modified flag as it was.
                service.send(msg, ScheduleRequest.LOAD);
                int result = MessageDialogs.showApiError(this, msg);
                if (result == 1)
                    return;
                
                scheduleModel.loadEntries(msg.results, service);
            }
            catch (Exception e) {
                // A failed load is logged and shown to the user, and the constructor returns
                // without clearing the modified flag.
                ErrorLogger.log(e);
                MessageDialogs.showMessage(this, e.toString());
                return;
            }
        }
    
        // Reached only after a successful load or for a report with no id yet, so the page starts
        // clean.
        setModified(false);
        
    }

    @Override
    public final boolean isVisibleOnScreen() {
        return true;
    }

    @Override
    public final boolean validatePage() {
        // An unmodified page sends nothing and passes; a report not yet stored leaves its rows to
        // saveNewEntries.
        if (!isModified() || report.id <= 0)
            return true;
        
        // Each request carries one change set from the model; empty sets send nothing below.
        ApiMessage addRequest = new ScheduleRequest();
        ApiMessage updateRequest = new ScheduleRequest();
        ApiMessage deleteRequest = new ScheduleRequest();

        deleteRequest.items.addAll(scheduleModel.removedEntries());
        addRequest.items.addAll(scheduleModel.newEntries());
        updateRequest.items.addAll(scheduleModel.modifiedEntries());
        
        try {
            // Any step whose showApiError result is 1 returns false before commitChanges, so the
            // model keeps its pending sets and the page stays modified.
            if (deleteRequest.items.size() > 0) {
                service.send(deleteRequest, ScheduleRequest.DELETE);
                int result =  MessageDialogs.showApiError(this, deleteRequest);
                if (result == 1)
                    return false;
            }
            
            if (updateRequest.items.size() > 0) {
                service.send(updateRequest, ScheduleRequest.UPDATE);
                int result =  MessageDialogs.showApiError(this, updateRequest);
                if (result == 1)
                    return false;
            }
            
            if (addRequest.items.size() > 0) {
                service.send(addRequest, ScheduleRequest.SAVE);
                int result =  MessageDialogs.showApiError(this, addRequest);
                if (result == 1)
                    return false;
                
                // Results are paired with sent items by index: the option id in result i is copied
                // into the model's new row i (the reply has replaced the request's items).
                for (int i = 0; i < addRequest.results.size(); i++) {
                    ReportOptions options = (ReportOptions) addRequest.results.get(i);
                    // newEntries is read again on each pass, so its order must match the order
                    // used to fill addRequest.
                    ReportOptions addedRow = (ReportOptions) scheduleModel.newEntries().toArray()[i];
                    addedRow.optionId = options.optionId;
                }
            }
            
            // Rows in state 2 or 1 get their option id, filled in above for added rows, copied
            // into their selection and into each selected item, then saved one request per row.
            for (int i = 0; i < scheduleModel.getRowCount(); i++) {
                int state = scheduleModel.getState(i);
                if (state == 2 || state == 1) {                    
                    ReportSelection selection = scheduleModel.getSelection(i);
                    selection.optionId = scheduleModel.getOptions(i).optionId;
                    
                    for (int j = 0; j < selection.items.size(); j++)
                        selection.getOption(j).optionId = selection.optionId;
                    
                    service.send(selection, ReportSelection.SAVE);
                    int result =  MessageDialogs.showApiError(this, selection);
                    if (result == 1)
                        return false;

                }
            }
            // Pending sets are cleared only after every send has succeeded.
            scheduleModel.commitChanges();
            setModified(false);
        }
        catch (Exception e) {
            // An exception is logged and fails the page; unlike the constructor, no message is
            // shown.
            ErrorLogger.log(e);
            return false;
        }
        return true;
    }


    /**
     * Both entry points run the same save, so checking the page also writes its changes.
     */
    @Override
    public final boolean checkPage() {
        return validatePage();
    }
    
    /**
     * Sends all new rows regardless of the modified flag or report id, stamping each with
     * report.id as it stands at call time.
     */
    public final boolean saveNewEntries() {
        ApiMessage addRequest = new ScheduleRequest();
        addRequest.items.addAll(scheduleModel.newEntries());
        
        try {            
            if (addRequest.items.size() > 0) {
                for (int i = 0; i < addRequest.items.size(); i++) {
                    ReportOptions addedRow = (ReportOptions) addRequest.items.get(i);
                    addedRow.reportId = report.id;
                }
                
                service.send(addRequest, ScheduleRequest.SAVE);
            
                int result =  MessageDialogs.showApiError(this, addRequest);
                if (result == 1)
                    return false;
                
                // Result i is paired with table row i, which lines up only when each table row is
                // new and results return in row order; with three new rows, result 1's option id
                // goes to row 1.
                for (int i = 0; i < scheduleModel.getRowCount(); i++) {
                    ReportSelection selection = scheduleModel.getSelection(i);
                    ReportOptions options = (ReportOptions) addRequest.results.get(i);
                    // The chained assignment sets the same option id on the row's options and on
                    // its selection.
                    selection.optionId = scheduleModel.getOptions(i).optionId = options.optionId;

                    for (int j = 0; j < selection.items.size(); j++)
                        selection.getOption(j).optionId = selection.optionId;
                    
                    service.send(selection, ReportSelection.SAVE);
                    result =  MessageDialogs.showApiError(this, selection);
                    if (result == 1)
                        return false;
                }
            }
            // Also runs when there were no new rows, which just commits and clears the modified
            // flag.
            scheduleModel.commitChanges();
            setModified(false);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
        return true;
    }
    
    @Override
    public final String getPageDescription2() {
        return Messages.getString("schedule.page.emailreport.title");
    }

    @Override
    public final String getPageTitle() {
        // Returns a help topic constant rather than localized text.
        return HelpTopics.REPORT_SCHEDULE;
    }

    @Override
    public final void onDialogClose() {
        // Closes any edit dialog still tracked, so none outlive the page's window.
        dialogTracker.closeAll();
    }
}
