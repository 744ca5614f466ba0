/*
 * Modal dialog with two stacked tables: the server's storage items above, and below them the trash
 * of the selected item, each entry with its name and deletion time. loadItems fetches the items
 * and keeps them in items in row order. Each settled change of selection calls loadTrash, which
 * fetches that item's trash. The empty button opens EmptyTrashDialog for the selected item and
 * then reloads the trash.
 */
package ds.operator.dialogs.extendfs;

import ds.api.ExtendRequest;
import ds.api.ItemInfo;
import ds.api.ListRequest;
import ds.api.TrashEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * The server's storage items, each with the deleted files in its trash; the trash of the selected
 * item is emptied through EmptyTrashDialog.
 */
public final class ExtendFsDialog extends BaseDialog {

    ApiClient api;
    /** The items in the order of the item table's rows. */
    ArrayList items = new ArrayList();

    /**
     * Read-only rows of id, name and description; a row's index is also its index into items.
     */
    final DefaultTableModel itemModel = new DefaultTableModel(new Object[][]{}, new String[]{
        Messages.get("ExtendFs.column.id"), Messages.get("ExtendFs.column.name"),
        Messages.get("ExtendFs.column.description")}) {
        @Override
        public final boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    final DefaultTableModel trashModel = new DefaultTableModel(new Object[][]{}, new String[]{
        Messages.get("ExtendFs.column.file"), Messages.get("ExtendFs.column.deleted")}) {
        @Override
        public final boolean isCellEditable(int row, int column) {
            return false;
        }

        // Declaring Date for the second column lets the table draw it with its date renderer.
        @Override
        public final Class getColumnClass(int column) {
            return column == 1 ? Date.class : String.class;
        }
    };
    final JTable itemTable = new JTable(itemModel);
    final JTable trashTable = new JTable(trashModel);
    final JButton emptyButton = new IconButton();
    final JButton closeButton = new IconButton();

    public ExtendFsDialog(Frame owner, ApiClient api) {
        super(owner, true);
        this.api = api;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("ExtendFs.title"));

        // Single selection, so there is one selected item or none.
        itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                // Skips events fired while the selection is still changing, so the trash is
                // fetched once per settled choice.
                if (!e.getValueIsAdjusting())
                    loadTrash();
            }
        });
        JPanel tables = new JPanel(new GridLayout(2, 1, 0, 5));
        tables.add(new JScrollPane(itemTable));
        tables.add(new JScrollPane(trashTable));
        tables.setPreferredSize(new Dimension(520, 380));

        emptyButton.setIcon(Icons.EMPTY_TRASH);
        emptyButton.setText(Messages.get("systemactivities.empty.trash.btn"));
        emptyButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                ItemInfo item = selectedItem();
                // loadTrash enables this button only while an item is selected, so item is set
                // here.
                EmptyTrashDialog dialog = new EmptyTrashDialog(ExtendFsDialog.this, true, ExtendFsDialog.this.api, item.id, item.name);
                dialog.setLocationRelativeTo(ExtendFsDialog.this);
                dialogTracker.register(dialog);
                dialog.show();
                dialogTracker.unregister(dialog);
                // Refetches the trash after the modal dialog closes, to show what emptying left.
                loadTrash();
            }
        });
        closeButton.setIcon(Icons.CLOSE);
        closeButton.setText(Messages.get("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(emptyButton);
        buttons.add(closeButton);

        getContentPane().add(tables, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Runs before pack so the tables hold data; with nothing selected yet, loadTrash leaves
        // the trash list empty and the empty button off.
        loadItems();
        pack();
    }

    final ItemInfo selectedItem() {
        int row = itemTable.getSelectedRow();
        // Relies on the rows staying in the order of items; a row of -1 means no selection and
        // gives null.
        return row < 0 ? null : (ItemInfo) items.get(row);
    }

    /** Lists the storage items; the trash list follows the selection. */
    final void loadItems() {
        ListRequest msg = new ListRequest();
        try {
            api.send(msg, ListRequest.LIST);
            MessageDialogs.showApiError(this, msg);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Replaced before the rows are rebuilt, so both are in the same order; if the request
        // failed, the list comes from whatever the message holds.
        items = new ArrayList(msg.items);
        itemModel.setRowCount(0);
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = (ItemInfo) items.get(i);
            itemModel.addRow(new Object[]{Long.valueOf(item.id), item.name, item.description});
        }
        // Brings the trash list and the empty button in line with the new item list.
        loadTrash();
    }

    /** Shows the trash of the selected item; nothing selected, nothing to empty. */
    final void loadTrash() {
        // Cleared first, so no selection or a failed request leaves an empty list rather than the
        // previous item's trash.
        trashModel.setRowCount(0);
        ItemInfo item = selectedItem();
        emptyButton.setEnabled(item != null);
        if (item == null)
            return;
        ExtendRequest msg = new ExtendRequest();
        msg.itemId = item.id;
        try {
            api.send(msg, ExtendRequest.LIST_TRASH);
            MessageDialogs.showApiError(this, msg);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        for (int i = 0; i < msg.items.size(); i++) {
            TrashEntry entry = (TrashEntry) msg.items.get(i);
            // entry.deleted is taken as milliseconds since the epoch, as Date expects.
            trashModel.addRow(new Object[]{entry.name, new Date(entry.deleted)});
        }
    }
}
