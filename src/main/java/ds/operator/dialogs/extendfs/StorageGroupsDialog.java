/*
 * Modal dialog listing the server's storage groups, with a name field below and add, rename,
 * delete and close buttons beside the list. Selecting a group copies its name into the field. Add
 * sends a new group with the field's name, rename sends the selected group's id with that name,
 * and delete sends only the selected id. Each change goes through send, which on success clears
 * the field and reloads the whole list from the server.
 */
package ds.operator.dialogs.extendfs;

import ds.api.StorageGroup;
import ds.api.StorageGroupMessage;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The server's storage groups: add one by name, rename or delete the selected one.
 */
public final class StorageGroupsDialog extends BaseDialog {

    ApiClient api;
    /**
     * Holds Group wrappers, so the list shows each group as its name and id.
     */
    final DefaultListModel groupModel = new DefaultListModel();
    final JList groupList = new JList(groupModel);
    final JTextField nameField = new JTextField(20);
    final JButton addButton = new IconButton();
    final JButton renameButton = new IconButton();
    final JButton deleteButton = new IconButton();
    final JButton closeButton = new IconButton();

    public StorageGroupsDialog(JDialog owner, ApiClient api) {
        super(owner, true);
        this.api = api;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("configuration.webportal.storagegroup"));

        groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        groupList.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                // When the selection is cleared this is null, and the field keeps its text.
                Group g = (Group) groupList.getSelectedValue();
                if (g != null)
                    nameField.setText(g.group.name);
                // Rename and delete follow the selection, since both read the selected group.
                updateButtons();
            }
        });
        JScrollPane scroll = new JScrollPane(groupList);
        scroll.setPreferredSize(new Dimension(300, 200));

        addButton.setIcon(Icons.ADD);
        addButton.setText(Messages.get("button.add"));
        addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StorageGroup g = new StorageGroup();
                // Only the name is filled in, taken from the field as typed.
                g.name = nameField.getText();
                change(StorageGroupMessage.ADD, g);
            }
        });
        renameButton.setIcon(Icons.EDIT);
        renameButton.setText(Messages.get("button.edit"));
        renameButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StorageGroup g = new StorageGroup();
                // A group is selected here, because updateButtons enables rename only while one
                // is.
                g.id = ((Group) groupList.getSelectedValue()).group.id;
                g.name = nameField.getText();
                change(StorageGroupMessage.UPDATE, g);
            }
        });
        deleteButton.setIcon(Icons.DELETE);
        deleteButton.setText(Messages.get("button.remove"));
        deleteButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StorageGroupMessage msg = new StorageGroupMessage();
                msg.groupId = ((Group) groupList.getSelectedValue()).group.id;
                // Delete carries only the group id, with no group in items.
                send(msg, StorageGroupMessage.DELETE);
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
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(addButton);
        buttons.add(renameButton);
        buttons.add(deleteButton);
        buttons.add(closeButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
        south.add(nameField);

        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(east, BorderLayout.EAST);
        getContentPane().add(south, BorderLayout.SOUTH);
        // Fills the list before pack; with nothing selected, rename and delete start disabled.
        loadGroups();
        pack();
    }

    /** A list row: "name (id)". */
    static final class Group {
        final StorageGroup group;

        Group(StorageGroup group) {
            this.group = group;
        }

        @Override
        public final String toString() {
            // For example, a group named Archive with id 7 shows as Archive (7).
            return group.name + " (" + group.id + ")";
        }
    }

    final void updateButtons() {
        // The index is -1 when nothing is selected.
        boolean selected = groupList.getSelectedIndex() >= 0;
        renameButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    final void loadGroups() {
        StorageGroupMessage msg = new StorageGroupMessage();
        try {
            api.send(msg, StorageGroupMessage.LIST);
            MessageDialogs.showApiError(this, msg);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // The list is rebuilt from scratch, which drops the selection; if the request failed, it
        // is rebuilt from whatever the message holds.
        groupModel.clear();
        for (int i = 0; i < msg.results.size(); i++)
            groupModel.addElement(new Group((StorageGroup) msg.results.get(i)));
        // Rechecked after the rebuild, since the selection is gone.
        updateButtons();
    }

    final void change(ds.api.abstractapi.ApiCall call, StorageGroup g) {
        StorageGroupMessage msg = new StorageGroupMessage();
        // Add and rename both send the one group as the message's only item.
        msg.items.add(g);
        send(msg, call);
    }

    /** Sends one change; the list reloads unless the server refused it. */
    final void send(StorageGroupMessage msg, ds.api.abstractapi.ApiCall call) {
        try {
            api.send(msg, call);
            // A result of 0 means no error was shown. Only then are the field cleared and the list
            // reloaded, so a refused change keeps the typed name.
            if (MessageDialogs.showApiError(this, msg) == 0) {
                nameField.setText("");
                loadGroups();
            }
        } catch (Exception e) {
            // A thrown exception is only logged, and the list and field stay as they were.
            ErrorLogger.log(e);
        }
    }
}
