/*
 * Edits which schedule entries a schedule validates and, for each entry, which clients it covers.
 * The working state is held in detailItems as a list of ScheduleClientLink records. The
 * constructor loads every schedule entry into scheduleItems and, for a saved schedule, the
 * existing links; refreshSchedule then rebuilds the table from the entries that have at least one
 * link. Add, Edit and Delete change detailItems in memory, rebuild the table and mark the page
 * modified, and the list is sent only by validatePage or saveSchedule. The table shows
 * scheduleSorter, so each row index read from it is mapped through toModelIndex before
 * scheduleModel is consulted.
 */
package app.operator.schedule.panel;

import ds.api.ClientListMessage;
import ds.api.ReportDefinition;
import ds.api.ScheduleClientLink;
import ds.api.ScheduleEntry;
import ds.api.ScheduleListMessage;
import ds.api.ScheduleValidationMessage;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.model.ScheduleModel;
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
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

final public class ScheduleValidationPanel extends BasicPage
{

    /**
     * Holds sub-dialogs only while they are shown; onDialogClose calls closeAll on it.
     */
    DialogStack dialogTracker = new DialogStack();

    /**
     * Holds only the entries that currently have links, rebuilt by refreshSchedule, not the full
     * scheduleItems list.
     */
    ScheduleModel scheduleModel = new ScheduleModel();
    RowSorter scheduleSorter = new RowSorter(scheduleModel);

    private ReportDefinition schedule;
    ApiClient api;

    /**
     * Every schedule entry, loaded once in the constructor; both the add candidates and the table
     * rows are taken from it.
     */
    ScheduleListMessage scheduleItems = new ScheduleListMessage();
    /**
     * The working set of entry-to-client links, edited in memory and sent on validate and save.
     */
    ScheduleValidationMessage detailItems = new ScheduleValidationMessage();

    /**
     * Builds the layout only and loads nothing; schedule and api stay null unless the two-argument
     * constructor is used.
     */
    public ScheduleValidationPanel()
    {
        buttonPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        scheduleTable = new JTable();
        addButton = new IconButton();
        deleteButton = new IconButton();
        editButton = new IconButton();

        // Runs on every ancestorAdded event, not once, so the widths are equalized each time the
        // panel joins a window hierarchy.
        this.addAncestorListener(
            new javax.swing.event.AncestorListener()
            {
                public void ancestorAdded(javax.swing.event.AncestorEvent event)
                {
                    SwingUtils.equalizeButtonWidths(new JButton[]{addButton, deleteButton, editButton});
                }

                public void ancestorMoved(javax.swing.event.AncestorEvent e)
                {
                }

                public void ancestorRemoved(javax.swing.event.AncestorEvent e)
                {
                }
            }
        );

        setLayout(new GridBagLayout());

        buttonPanel.setBorder(BorderFactory.createTitledBorder(
            Messages.getMessage("schedule.validation.settings")));
        buttonPanel.setLayout(new GridBagLayout());

        tableScrollPane.setMinimumSize(new Dimension(250, 200));
        tableScrollPane.setPreferredSize(new Dimension(350, 200));
        scheduleTable.setModel(scheduleSorter);
        scheduleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scheduleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        tableScrollPane.getViewport().add(scheduleTable, null);

        // The table spans four rows of column 0. Add, Edit and Delete sit at rows 0, 1 and 2 of
        // column 1, so Edit appears between Add and Delete although it is added last.
        buttonPanel.add(tableScrollPane,
                        new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0,
                                               GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                               new Insets(3, 3, 3, 3), 0, 0));

        addButton.setIcon(Icons.ADD);
        addButton.setText(Messages.getMessage("button.add.d"));
        addButton.setMargin(new Insets(2, 5, 2, 5));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addAction();
            }
        });

        buttonPanel.add(addButton,
                        new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 3, 3, 3), 0, 0));

        deleteButton.setIcon(Icons.DELETE);
        deleteButton.setText(Messages.getMessage("schedule.details.button.delete"));
        deleteButton.setMargin(new Insets(2, 5, 2, 5));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteAction();
            }
        });

        buttonPanel.add(deleteButton,
                        new GridBagConstraints(1, 2, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 3, 3, 3), 0, 0));

        editButton.setIcon(Icons.EDIT);
        editButton.setText(Messages.getMessage("button.edit"));
        editButton.setMargin(new Insets(2, 5, 2, 5));
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editAction();
            }
        });

        buttonPanel.add(editButton,
                        new GridBagConstraints(1, 1, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(3, 3, 3, 3), 0, 0));

        add(buttonPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                   GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                   new Insets(5, 5, 5, 5), 0, 0));

        scheduleTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        TableColumnModel columnModel = scheduleTable.getColumnModel();
        // Preferred widths total 380 against a 350 scroll pane, and AUTO_RESIZE_OFF keeps them, so
        // the table scrolls sideways. This assumes at least four columns.
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(1).setPreferredWidth(140);
        columnModel.getColumn(2).setPreferredWidth(120);
        columnModel.getColumn(3).setPreferredWidth(100);

        // Both buttons start disabled; updateButtons enables them once a selection exists.
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);

        scheduleSorter.attach(scheduleTable);

        ListSelectionModel rowSel = scheduleTable.getSelectionModel();
        rowSel.addListSelectionListener(
            new javax.swing.event.ListSelectionListener()
            {
                @Override
                public void valueChanged(
                    javax.swing.event.ListSelectionEvent e)
                {
                    updateButtons();
                }
            });
    }

    /**
     * Loading stops at the first failure, which is either an exception or a showApiError result of
     * 1. Such an early return skips setModified and updateButtons.
     */
    public ScheduleValidationPanel(ReportDefinition schedule, ApiClient api)
    {
        this();

        this.schedule = schedule;
        this.api = api;

        try
        {
            api.send(scheduleItems, ScheduleListMessage.LOAD);
            if (MessageDialogs.showApiError(this, scheduleItems) == 1)
            {
                return;
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
            MessageDialogs.showMessage(this, exception.toString());
            return;
        }

        // Only a schedule with a positive id has stored links to load; otherwise detailItems stays
        // empty and the table shows no rows.
        if (schedule.id > 0)
        {
            try
            {
                // scheduleId is set before sending so the request carries this schedule's id.
                detailItems.scheduleId = schedule.id;
                api.send(detailItems, ScheduleValidationMessage.LOAD);
                if (MessageDialogs.showApiError(this, detailItems) == 1)
                {
                    return;
                }
            }
            catch (Exception exception)
            {
                ErrorLogger.log(exception);
                MessageDialogs.showMessage(this, exception.toString());
                return;
            }

            refreshSchedule();
        }

        // The loaded state counts as unmodified, so validatePage skips the server until an action
        // changes something.
        setModified(false);
        this.updateButtons();
    }

    /**
     * Candidates are entries with flag bit 1 that have no link yet, and each entry the user picks
     * gets a new link with only entryId set. Example: entries A (bit 1, linked), B (bit 1,
     * unlinked) and C (bit 1 clear) offer only B.
     */
    void addAction()
    {
        // only expandable entries that are not linked yet can be added
        ArrayList list = new ArrayList(0);

        for (int i = 0; i < scheduleItems.entries.size(); i++)
        {
            ScheduleEntry entry = (ScheduleEntry) scheduleItems.entries.get(i);

            if ((entry.flags & 1L) != 0L)
            {
                boolean linked = false;

                for (int j = 0; j < detailItems.entries.size(); j++)
                {
                    ScheduleClientLink link = (ScheduleClientLink) detailItems.entries.get(j);

                    if (link.entryId == entry.id)
                    {
                        linked = true;
                        break;
                    }
                }

                if (!linked)
                {
                    list.add(entry);
                }
            }
        }

        // The dialog's state is read after show() returns, and the dialog is registered with
        // dialogTracker only while it is shown.
        ScheduleEntryDialog dialog = new ScheduleEntryDialog(
            (JDialog) SwingUtilities.getWindowAncestor(this), true, list);
        dialogTracker.register(dialog);
        dialog.setLocationRelativeTo(this);
        dialog.show();
        dialogTracker.unregister(dialog);

        ArrayList selected = new ArrayList(0);

        if (dialog.confirmed)
        {
            int[] selectedRows = dialog.selectionTable.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++)
            {
                // Selected rows are view rows of the dialog's sorter and are mapped to model rows
                // before getItem.
                int modelRow = dialog.scheduleSorter.toModelIndex(selectedRows[i]);
                selected.add(dialog.scheduleModel.getItem(modelRow));
            }

            for (int i = 0; i < selected.size(); i++)
            {
                ScheduleEntry entry = (ScheduleEntry) selected.get(i);

                ScheduleClientLink link = new ScheduleClientLink();
                link.entryId = entry.id;
                detailItems.entries.add(link);
            }

            // refreshSchedule now lists the added entries, because each one has a link.
            refreshSchedule();
            setModified(true);
        }

        dialog.dispose();
    }

    /**
     * Replaces all links of the single selected entry. Existing links with clientId > 0 become the
     * preselected ids, so an entry whose only link has no client opens with the all-clients box
     * checked.
     */
    void editAction()
    {
        int selectedRow = scheduleTable.getSelectedRow();

        if (selectedRow >= 0)
        {
            int modelRow = scheduleSorter.toModelIndex(selectedRow);
            long entryId = scheduleModel.getItem(modelRow).id;

            ArrayList clientIds = new ArrayList(0);

            for (int i = 0; i < detailItems.entries.size(); i++)
            {
                ScheduleClientLink link = (ScheduleClientLink) detailItems.entries.get(i);

                if (link.entryId == entryId && link.clientId > 0L)
                {
                    clientIds.add(Long.valueOf(link.clientId));
                }
            }

            // Clients for this entry are fetched on each edit. On failure the dialog is not
            // opened, and an exception is only logged, not shown.
            ClientListMessage clients = new ClientListMessage();
            clients.entryId = entryId;

            try
            {
                api.send(clients, ClientListMessage.LOAD);
                if (MessageDialogs.showApiError(this, clients) == 1)
                {
                    return;
                }
            }
            catch (Exception exception)
            {
                ErrorLogger.log(exception);
                return;
            }

            ScheduleSetDialog dialog = new ScheduleSetDialog(
                (JDialog) SwingUtilities.getWindowAncestor(this), true, clients.entries, clientIds);
            dialogTracker.register(dialog);
            dialog.setLocationRelativeTo(this);
            dialog.show();
            dialogTracker.unregister(dialog);

            ArrayList selectedIds = new ArrayList(0);

            if (dialog.confirmed)
            {
                // With the checkbox checked, the selected rows are ignored and selectedIds stays
                // empty.
                if (!dialog.backupAllCheckBox.isSelected())
                {
                    int[] selectedRows = dialog.selectionTable.getSelectedRows();

                    for (int i = 0; i < selectedRows.length; i++)
                    {
                        int clientRow = dialog.clientSorter.toModelIndex(selectedRows[i]);
                        selectedIds.add(Long.valueOf(dialog.clientModel.getItem(clientRow).id));
                    }
                }

                // Every link of this entry is removed before the new ones are added. After each
                // removal the scan restarts at 0, so no shifted element is skipped.
                int j = 0;
                while (j < detailItems.entries.size())
                {
                    ScheduleClientLink link = (ScheduleClientLink) detailItems.entries.get(j);

                    if (link.entryId == entryId)
                    {
                        detailItems.entries.remove(j);
                        j = 0;
                        continue;
                    }
                    j++;
                }

                // selectedIds is empty only when the checkbox was checked, because the dialog
                // enables Select in the unchecked state only with a row selected. Example:
                // choosing clients 4 and 9 gives two links, (entry, 4) and (entry, 9).
                if (selectedIds.size() > 0)
                {
                    for (int i = 0; i < selectedIds.size(); i++)
                    {
                        ScheduleClientLink link = new ScheduleClientLink();
                        link.entryId = entryId;
                        link.clientId = (Long) selectedIds.get(i);
                        detailItems.entries.add(link);
                    }
                }
                else
                {
                    // a link without client stands for all clients
                    ScheduleClientLink link = new ScheduleClientLink();
                    link.entryId = entryId;
                    detailItems.entries.add(link);
                }

                refreshSchedule();
                setModified(true);
            }

            dialog.dispose();
        }
    }

    /**
     * Each selected view row is mapped to its entry id, and all links of that entry are removed.
     * Every row is mapped before refreshSchedule runs, because refreshing replaces the model items
     * and the row indices would no longer match.
     */
    void deleteAction()
    {
        int[] selectedRows = scheduleTable.getSelectedRows();

        if (selectedRows.length > 0)
        {
            for (int i = 0; i < selectedRows.length; i++)
            {
                int modelRow = scheduleSorter.toModelIndex(selectedRows[i]);
                long entryId = scheduleModel.getItem(modelRow).id;

                int j = 0;
                while (j < detailItems.entries.size())
                {
                    ScheduleClientLink link = (ScheduleClientLink) detailItems.entries.get(j);

                    if (link.entryId == entryId)
                    {
                        detailItems.entries.remove(j);
                        j = 0;
                        continue;
                    }
                    j++;
                }
            }

            refreshSchedule();
            setModified(true);
        }
    }

    /**
     * Delete needs at least one selected row. Edit needs exactly one, and only when that entry has
     * flag bit 1.
     */
    final void updateButtons()
    {
        int selectedCount = scheduleTable.getSelectedRowCount();

        deleteButton.setEnabled(selectedCount > 0);

        if (selectedCount == 1)
        {
            int selectedRow = scheduleTable.getSelectedRow();
            int modelRow = scheduleSorter.toModelIndex(selectedRow);

            ScheduleEntry entry = scheduleModel.getItem(modelRow);
            editButton.setEnabled((entry.flags & 1L) != 0L);
        }
        else
        {
            editButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the table from scheduleItems. Each entry first has bit 0x8000 cleared, is then
     * listed if any link references it, and gets 0x8000 back if the first such link has a client.
     * An entry with no links is left out.
     */
    final void refreshSchedule()
    {
        ArrayList list = new ArrayList(0);

        for (int i = 0; i < scheduleItems.entries.size(); i++)
        {
            ScheduleEntry entry = (ScheduleEntry) scheduleItems.entries.get(i);

            // flags & (flags ^ 0x8000) clears only bit 0x8000. For 0x8001 the XOR gives 0x0001 and
            // the AND keeps 0x0001; for 0x0001 the XOR gives 0x8001 and the AND still gives
            // 0x0001.
            entry.flags = entry.flags & (entry.flags ^ 0x8000L);

            for (int j = 0; j < detailItems.entries.size(); j++)
            {
                ScheduleClientLink link = (ScheduleClientLink) detailItems.entries.get(j);

                if (link.entryId == entry.id)
                {
                    if (link.clientId > 0)
                    {
                        entry.flags |= 0x8000L;
                    }
                    list.add(entry);
                    // Only the first matching link is checked, so each entry is added at most
                    // once.
                    break;
                }
            }
        }

        scheduleModel.setItems(list);
    }

    @Override
    final public boolean isVisibleOnScreen()
    {
        return true;
    }

    /**
     * An unmodified page passes without contacting the server. Otherwise the links are sent with
     * VALIDATE, and a showApiError result of 1 or an exception fails the page.
     */
    @Override
    public boolean validatePage()
    {
        if (!isModified())
        {
            return true;
        }
        try
        {
            // original is given the same list object as entries before sending.
            detailItems.original = detailItems.entries;

            api.send(detailItems, ScheduleValidationMessage.VALIDATE);
            if (MessageDialogs.showApiError(this, detailItems) == 1)
            {
                return false;
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
            return false;
        }
        return true;
    }

    /**
     * Same check as validatePage, including the shortcut for an unmodified page.
     */
    @Override
    public boolean checkPage()
    {
        return validatePage();
    }

    /**
     * Sends the links whether or not the page is modified. scheduleId is read from schedule at
     * call time, so it reflects schedule.id then, not at construction.
     */
    public boolean saveSchedule()
    {
        try
        {
            detailItems.scheduleId = schedule.id;
            detailItems.original = detailItems.entries;

            api.send(detailItems, ScheduleValidationMessage.SAVE);
            if (MessageDialogs.showApiError(this, detailItems) == 1)
            {
                return false;
            }
        }
        catch (Exception exception)
        {
            ErrorLogger.log(exception);
            return false;
        }
        return true;
    }

    @Override
    public String getPageDescription2()
    {
        return Messages.getMessage("schedule.page.validation.selection.title");
    }

    @Override
    public String getPageTitle()
    {
        return HelpTopics.SCHEDULE_VALIDATION;
    }

    /**
     * Closes any sub-dialog still registered in dialogTracker.
     */
    @Override
    public void onDialogClose()
    {
        dialogTracker.closeAll();
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  VARIABLE DECLARATIONS
    //
    //////////////////////////////////////////////////////////////////////////////

    private JScrollPane tableScrollPane;
    private JPanel buttonPanel;

    JButton addButton;
    JButton deleteButton;
    JButton editButton;

    JTable scheduleTable;

}
