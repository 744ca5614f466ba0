package app.operator.schedule.panel;

import ds.api.ReportDefinition;
import ds.api.ReportOptions;
import ds.api.ReportSelection;
import ds.api.ScheduleRequest;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.ScheduleEditDialog;
import ds.operator.schedule.model.DiskReportScheduleModel;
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

/**
 * <p>
 * Displays a list of scheduled disk reports in a panel.
 * </p>
 */
public final class DiskReportSchedulePanel extends BasicPage {

    /*
     * Variable declaration
     */
    DialogStack dialogTracker = new DialogStack();
    DiskReportScheduleModel scheduleModel = new DiskReportScheduleModel();
    /**
     * The table shows this sorter, not the model, so every selected view row has to go through
     * toModelRow before it indexes scheduleModel.
     */
    RowSorter scheduleSorter = new RowSorter(scheduleModel);

    ReportDefinition report;

    ApiClient serverApi;
    private JPanel settingsPanel = new JPanel();
    private JScrollPane scrollPane = new JScrollPane();
    JTable table = new JTable();
    JButton addButton = new IconButton();
    JButton deleteButton = new IconButton();
    JButton editButton = new IconButton();
    
    /**
     * Constructor.
     * 
     * @param report the report being edited
     * @param api the API used to communicate with the server
     */
    public DiskReportSchedulePanel(ReportDefinition report, ApiClient api) {
        // Builds the whole UI first, so the table and buttons exist before any schedules are
        // loaded into the model.
        this();

        this.report = report;
        serverApi = api;

        // Load existing list of schedules.
        if (report.id > 0L) {

            // Reached only for a report with a positive id. Otherwise the list starts empty, and
            // saveNewEntries later stamps the real id on the new entries.
            ScheduleRequest request = new ScheduleRequest();
            request.reportId = report.id;
            request.command = 9L;
            try {

                // send fills in the request object in place; serverEntries is read from this same
                // object afterwards.
                serverApi.send(request, ScheduleRequest.OP_LOAD);

                // Handle errors.            
                if (MessageDialogs.showApiError(this, request) == 1)
                    return;
                            
                
                // Load client list into dialog.
                scheduleModel.loadSchedules(request.serverEntries, api);

            }
            catch (Exception ex) {
                // A failed load leaves the table empty and returns early, skipping
                // setModified(false) just like the error-dialog return above.
                ErrorLogger.log(ex);
                MessageDialogs.showMessage(this, ex.toString());
                return;
            }

        }

        // Loading filled the model, but nothing is pending for the server yet.
        setModified(false);

    }

    /**
     * Constructor.
     */
    public DiskReportSchedulePanel() {
        // Runs every time the panel is added to an ancestor, so the three buttons are re-equalized
        // on each re-add.
        addAncestorListener(new AncestorListener() {
            public final void ancestorAdded(AncestorEvent event) {
                SwingUtils.equalizeButtonWidths(new JButton[] { addButton, deleteButton,
                        editButton });
            }

            public final void ancestorMoved(AncestorEvent event) {
            }

            public final void ancestorRemoved(AncestorEvent event) {
            }
        });

        setLayout(new GridBagLayout());
        settingsPanel.setBorder(BorderFactory.createTitledBorder(Messages
                .getString("schedule.reports.settings")));
        settingsPanel.setLayout(new GridBagLayout());
        scrollPane.setMinimumSize(new Dimension(250, 200));
        scrollPane.setPreferredSize(new Dimension(350, 200));
        table.setModel(scheduleSorter);
        // Without auto-resize, the preferred column widths set below hold as given, and a
        // horizontal scrollbar appears when they exceed the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollPane.setViewportView(table);
        GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
        scrollPaneConstraints.gridx = 0;
        scrollPaneConstraints.gridy = 0;
        // Spans rows 0 to 3 beside the button column. Add sits in row 0, edit in row 1 and delete
        // in row 2, although delete is built before edit.
        scrollPaneConstraints.gridheight = 4;
        scrollPaneConstraints.fill = GridBagConstraints.BOTH;
        scrollPaneConstraints.weightx = 1.0;
        scrollPaneConstraints.weighty = 1.0;
        scrollPaneConstraints.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(scrollPane,
                scrollPaneConstraints);
        addButton.setIcon(Icons.ADD);
        addButton.setText(Messages.getString("button.add.d"));
        addButton.setMargin(new Insets(2, 5, 2, 5));
        addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ev) {
                // Create reporting options.
                ReportOptions options = new ReportOptions();
                options.reportType = 9L;
                options.scheduleType = 1;
                // For a report not yet stored, this id can be 0 or less; saveNewEntries overwrites
                // it with the current id.
                options.reportId = report.id;
                options.ownerId = 1L;

                // Create report selection.
                ReportSelection selection = new ReportSelection();

                // Create and call schedule dialog.
                ScheduleEditDialog dialog = new ScheduleEditDialog(
                        (JDialog) SwingUtilities.getWindowAncestor(DiskReportSchedulePanel.this),
                        true, serverApi, options, selection);
                // The dialog is modal, so show() blocks until it closes. The dialog is on the
                // tracker only while open, which lets onDialogClose clear any still-open one.
                dialogTracker.push(dialog);
                dialog.setLocationRelativeTo(DiskReportSchedulePanel.this);
                dialog.show();
                dialogTracker.pop(dialog);

                // Process return values.
                if (dialog.result == 1) {
                    // The dialog fills options and selection in place; they become a new row only
                    // when it returns 1.
                    scheduleModel.addEntry(options, selection);
                    setModified(true);
                }
            }
        });
        GridBagConstraints addButtonConstraints = new GridBagConstraints();
        addButtonConstraints.gridx = 1;
        addButtonConstraints.gridy = 0;
        addButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        addButtonConstraints.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(addButton,
                addButtonConstraints);
        deleteButton.setIcon(Icons.DELETE);
        deleteButton.setText(Messages
                .getString("schedule.details.button.delete"));
        deleteButton.setMargin(new Insets(2, 5, 2, 5));
        deleteButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ev) {
                // Remove entry, if one is selected in the table.
                int selectedRow;
                // getSelectedRow is -1 when nothing is selected, so the click does nothing.
                if ((selectedRow = table.getSelectedRow()) >= 0) {
                    // Convert the view row to the model row.
                    int modelIndex = scheduleSorter.toModelRow(selectedRow);

                    // Remove the entry from the table model.
                    scheduleModel.removeRow(modelIndex);
                    setModified(true);
                }
            }
        });
        GridBagConstraints deleteButtonConstraints = new GridBagConstraints();
        deleteButtonConstraints.gridx = 1;
        deleteButtonConstraints.gridy = 2;
        deleteButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        deleteButtonConstraints.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(deleteButton,
                deleteButtonConstraints);
        editButton.setIcon(Icons.EDIT);
        editButton.setText(Messages.getString("button.edit"));
        editButton.setMargin(new Insets(2, 5, 2, 5));
        editButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ev) {
                // Edit a copy of the selected entry's selection.
                int selectedRow;
                if ((selectedRow = table.getSelectedRow()) >= 0) {
                    int modelIndex = scheduleSorter.toModelRow(selectedRow);
                    ReportOptions options = scheduleModel.getOptions(modelIndex);
                    ReportSelection selection = scheduleModel.getSelection(modelIndex);
                    // Only the selection's lists are copied. If the dialog is cancelled, the
                    // stored selection keeps its old entries.
                    ReportSelection temp = new ReportSelection();
                    temp.optionsId = selection.optionsId;
                    temp.entries.addAll(selection.entries);
                    temp.serverEntries.addAll(selection.serverEntries);

                    // Create and call schedule dialog.
                    ScheduleEditDialog dialog = new ScheduleEditDialog(
                            (JDialog) SwingUtilities.getWindowAncestor(DiskReportSchedulePanel.this),
                            true, serverApi, options, temp);
                    dialogTracker.push(dialog);
                    dialog.setLocationRelativeTo(DiskReportSchedulePanel.this);
                    dialog.show();
                    dialogTracker.pop(dialog);

                    // Process return values.
                    if (dialog.result == 1) {

                        // Refresh screen value.
                        scheduleModel.markEdited(modelIndex);
                        // On confirm, the lists edited in the copy replace the stored selection's
                        // lists.
                        selection.entries = temp.entries;
                        selection.serverEntries = temp.serverEntries;

                        // Changed rows must be repainted.
                        scheduleModel.fireTableRowsUpdated(modelIndex, modelIndex);
                        // This marks the page for validatePage, which sends only while the page is
                        // modified.
                        setModified(true);
                    }

                }
            }
        });
        GridBagConstraints editButtonConstraints = new GridBagConstraints();
        editButtonConstraints.gridx = 1;
        editButtonConstraints.gridy = 1;
        editButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        editButtonConstraints.insets = new Insets(3, 3, 3, 3);
        settingsPanel.add(editButton,
                editButtonConstraints);
        GridBagConstraints settingsPanelConstraints = new GridBagConstraints();
        settingsPanelConstraints.gridx = 0;
        settingsPanelConstraints.gridy = 0;
        settingsPanelConstraints.fill = GridBagConstraints.BOTH;
        settingsPanelConstraints.anchor = GridBagConstraints.NORTH;
        settingsPanelConstraints.weightx = 1.0;
        settingsPanelConstraints.weighty = 1.0;
        settingsPanelConstraints.insets = new Insets(5, 5, 5, 5);
        add(settingsPanel,
                settingsPanelConstraints);

        // Set the initial column widths.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model must expose at least four columns. Widths apply only after setModel has
        // created the column model.
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);
        table.getColumnModel().getColumn(3).setPreferredWidth(200);

        // Both stay disabled until the listener below sees a selected row.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // Installed after the columns are set up, so the sorter works on the final column model.
        scheduleSorter.install(table);

        // Change status of edit/delete button depending on selection.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent ev) {
                int selectedRow;
                if ((selectedRow = table.getSelectedRow()) >= 0) {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
                else {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Copies the schedules held in this panel to the server.
     * 
     * @return false, if saving was cancelled after a server error or failed with an exception; true otherwise.
     */
    @Override
    public final boolean validatePage() {
        // Only validate if information was modified; a report not yet stored leaves its rows to
        // saveNewEntries.
        if (!isModified() || report.id <= 0)
            return true;

        // Update the status fields in the server messages by retrieving the
        // list from the table model and adding it.
        ScheduleRequest insertRequest = new ScheduleRequest();
        // Each request gets a snapshot of one change group taken from the model's flags before
        // anything is sent.
        ScheduleRequest deleteRequest = new ScheduleRequest();
        ScheduleRequest updateRequest = new ScheduleRequest();

        updateRequest.entries.addAll(scheduleModel.getEditedEntries());
        insertRequest.entries.addAll(scheduleModel.getNewEntries());
        deleteRequest.entries.addAll(scheduleModel.getRemovedEntries());
        try {

            // Save edited disk schedules first.
            if (updateRequest.entries.size() > 0) {
                // A reported error returns false with the model's flags unchanged, so a later call
                // rebuilds all three groups from them again.
                serverApi.send(updateRequest, ScheduleRequest.OP_UPDATE);

                // Handle errors.
                if (MessageDialogs.showApiError(this, updateRequest) == 1)
                    return false;

            }
            // Save deleted disk schedules second.
            if (deleteRequest.entries.size() > 0) {
                serverApi.send(deleteRequest, ScheduleRequest.OP_DELETE);

                // Handle errors.
                if (MessageDialogs.showApiError(this, deleteRequest) == 1)
                    return false;

            }
            // Save added disk schedules last.
            if (insertRequest.entries.size() > 0) {
                serverApi.send(insertRequest, ScheduleRequest.OP_INSERT);

                // Handle errors.
                if (MessageDialogs.showApiError(this, insertRequest) == 1)
                    return false;

                // Retrieve schedule ids from server message and attach them
                // to the entries in scheduleModel.
                for (int i = 0; i < insertRequest.serverEntries.size(); i++) {
                    // Replies and requests are paired by position. The loop is bounded by the
                    // reply count, and each server-assigned optionsId is written into the objects
                    // getNewEntries returns (the reply has replaced the request's entries).
                    ReportOptions options = (ReportOptions) insertRequest.serverEntries
                            .get(i);
                    ReportOptions modelOptions = (ReportOptions) scheduleModel.getNewEntries()
                            .toArray()[i];
                    modelOptions.optionsId = options.optionsId;
                }

            }

            // Save the selections of new and edited schedules.
            for (int i = 0; i < scheduleModel.getRowCount(); i++) {
                switch (scheduleModel.getRowStatus(i)) {
                case 2:
                case 1:
                    ReportSelection selection = scheduleModel.getSelection(i);
                    // This must follow the insert step. New rows get their optionsId only there,
                    // and the selection and all its entries are keyed by that id.
                    selection.optionsId = scheduleModel.getOptions(i).optionsId;

                    // Update id on all the entries.
                    for (int j = 0; j < selection.entries.size(); j++)
                        selection.getEntry(j).optionsId = selection.optionsId;

                    serverApi.send(selection, ReportSelection.OP_SAVE);

                    // Handle errors.
                    if (MessageDialogs.showApiError(this, selection) == 1)
                        return false;

                    // Leaves the switch, not the loop. Rows with any status other than 1 or 2 skip
                    // the save.
                    break;
                default:
                    continue;

                }
            }

            // Reset all "new", "edited" and "removed" status settings.
            scheduleModel.clearChanges();
            setModified(false);

        }
        catch (Exception ex) {
            // After an exception, the change flags and modified state stay as they were, and the
            // method returns false.
            ErrorLogger.logError(ex);
            return false;
        }

        return true;
    }

    /**
     * Delegates to the validatePage method.
     * 
     * @return the result of validatePage.
     */
    @Override
    public final boolean checkPage() {
        // Checking the page therefore also sends pending changes to the server.
        return validatePage();
    }

    /**
     * Saves all new entries in the table after assigning the current report
     * id to them.
     * 
     * @return true, if the changes were saved or no changes were made.
     */
    public final boolean saveNewEntries() {
        // Only new entries are sent here, with their selections; then the change flags and the
        // modified state are cleared.
        ScheduleRequest insertRequest = new ScheduleRequest();
        insertRequest.entries.addAll(scheduleModel.getNewEntries());
        try {

            if (insertRequest.entries.size() > 0) {

                // Assign the current report id to each new entry.
                for (int i = 0; i < insertRequest.entries.size(); i++) {
                    ReportOptions options = (ReportOptions) insertRequest.entries.get(i);
                    // Replaces whatever report id the entry was created with, such as one taken
                    // before the report had an id.
                    options.reportId = report.id;
                }

                serverApi.send(insertRequest, ScheduleRequest.OP_INSERT);

                // Handle errors.
                if (MessageDialogs.showApiError(this, insertRequest) == 1)
                    return false;

                for (int i = 0; i < insertRequest.serverEntries.size(); i++)
                    scheduleModel.getOptions(i).optionsId = ((ReportOptions) insertRequest.serverEntries.get(i)).optionsId;
                // Every row is new here, so each selection is saved under its row's new id.
                for (int i = 0; i < scheduleModel.getRowCount(); i++) {
                    ReportSelection selection = scheduleModel.getSelection(i);
                    selection.optionsId = scheduleModel.getOptions(i).optionsId;
                    for (int j = 0; j < selection.entries.size(); j++)
                        selection.getEntry(j).optionsId = selection.optionsId;
                    serverApi.send(selection, ReportSelection.OP_SAVE);
                    if (MessageDialogs.showApiError(this, selection) == 1)
                        return false;
                }
            }
            scheduleModel.clearChanges();
            setModified(false);
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex);
            return false;
        }

        return true;
    }

    @Override
    public final boolean isVisibleOnScreen() {
        return true;
    }

    @Override
    public final String getPageTitle() {
        return Messages.getString("schedule.page.diskreport.title");
    }

    @Override
    public final String getPageHelpId() {
        return HelpTopics.DISK_REPORT_SCHEDULE;
    }

    @Override
    public final void onDialogClose() {
        // Drops any schedule dialogs still tracked when the owning dialog closes.
        dialogTracker.clear();
    }
}
