/*
 * Edits the notification recipients in a table, working on a copy of the settings message's
 * outgoing list. Add validates the typed address and appends it, and Remove deletes the selected
 * rows; each change refreshes the shared table model. Only OK writes the copy back into the
 * message. Cancel disposes the dialog and leaves both the message and result untouched.
 */
package app.operator.dialogs;

import ds.api.NotificationRecipient;
import ds.api.NotificationSettingsMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.pictures.Icons;
import ds.util.EmailValidator;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The notification recipients (NotificationRecipient: name and e-mail address) of the settings
 * message's outgoing list. Add takes the name and address fields (the address must be valid),
 * Remove drops the selected rows. OK puts the list back into the message and sets result to 1; the
 * caller saves it with the next NotificationSettingsMessage SAVE.
 */
public final class AddressBookDialog extends BaseDialog
{
    /**
     * Stays 0 unless OK is pressed, so both Cancel and closing the window report 0.
     */
    public int result = 0;

    NotificationSettingsMessage settings;
    /**
     * The working copy of NotificationRecipient objects. The table model reads it directly, so
     * every change to it must be followed by fireTableDataChanged, or the table shows stale rows.
     */
    final ArrayList recipients = new ArrayList();
    JTextField nameField = new JTextField(16);
    JTextField emailField = new JTextField(20);
    JButton addButton = new IconButton();
    JButton removeButton = new IconButton();
    JButton okButton = new IconButton();
    JButton cancelButton = new IconButton();
    /**
     * Two columns read straight from recipients: column 0 is the name and any other column is the
     * e-mail address.
     */
    final AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() { return recipients.size(); }
        public int getColumnCount() { return 2; }
        public String getColumnName(int col)
        {
            return Messages.getString(col == 0 ? "addressbook.column.name" : "addressbook.column.email");
        }
        public Object getValueAt(int row, int col)
        {
            NotificationRecipient r = (NotificationRecipient) recipients.get(row);
            return col == 0 ? r.name : r.email;
        }
    };
    JTable table = new JTable(model);

    public AddressBookDialog(JDialog owner, boolean modal, NotificationSettingsMessage settings, ApiClient api)
    {
        super(owner, true);
        this.settings = settings;
        // Copying the list here is what lets Cancel discard edits. settings.outgoing must not be
        // null.
        recipients.addAll(settings.outgoing);
        helpTopic = HelpTopics.NOTIFICATION_PANEL;
        setTitle(Messages.getString("addressbook.title"));
        getContentPane().setLayout(new GridBagLayout());

        // Multiple-interval selection lets Remove delete several rows, including ones that are not
        // adjacent, in one click.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(420, 160));
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 5;
        // BOTH fill with full weights lets the table take all extra space when the dialog is
        // resized.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(scroll, c);

        JLabel nameLabel = new JLabel(Messages.getString("addressbook.name"));
        // Linking each label to its field lets the label's mnemonic move focus into that field.
        nameLabel.setLabelFor(nameField);
        JLabel emailLabel = new JLabel(Messages.getString("addressbook.email"));
        emailLabel.setLabelFor(emailField);
        addButton.setIcon(Icons.ADD);
        addButton.setText(Messages.getString("addressbook.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                addRecipient();
            }
        });
        // The entry row, with name, address and Add left-aligned under the table.
        JPanel entryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entryPanel.add(nameLabel);
        entryPanel.add(nameField);
        entryPanel.add(emailLabel);
        entryPanel.add(emailField);
        entryPanel.add(addButton);
        c = new GridBagConstraints();
        c.gridy = 1;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(entryPanel, c);

        removeButton.setIcon(Icons.DELETE);
        removeButton.setText(Messages.getString("addressbook.remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The table has no row sorter, so the selected view rows are also the indexes in
                // recipients.
                int[] rows = table.getSelectedRows();
                // Rows are removed from the highest index down, so earlier removals do not shift
                // later ones. For selected rows {1, 3}, index 3 is removed first and then index 1;
                // in ascending order, the second removal would hit the wrong row.
                for (int i = rows.length - 1; i >= 0; i--)
                    recipients.remove(rows[i]);
                model.fireTableDataChanged();
            }
        });
        okButton.setIcon(Icons.OK);
        okButton.setText(Messages.getString("button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The list is cleared and refilled in place rather than replaced, so the caller's
                // message object sees the edited recipients.
                AddressBookDialog.this.settings.outgoing.clear();
                AddressBookDialog.this.settings.outgoing.addAll(recipients);
                result = 1;
                // result is set before dispose, so the caller can read 1 once the dialog closes.
                dispose();
            }
        });
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(removeButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        c = new GridBagConstraints();
        c.gridy = 2;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 5, 5, 5);
        getContentPane().add(buttons, c);
        // the buttons must be displayable before they are measured
        pack();
        // After equalizing, the second pack resizes the dialog to fit the new, wider buttons.
        SwingUtils.equalizeButtonWidths(new JButton[] { removeButton, okButton, cancelButton });
        pack();
    }

    /** Adds the name and address as a recipient; a missing or invalid address is refused. */
    final void addRecipient()
    {
        // Only the address is required; the trimmed name may be empty.
        String email = emailField.getText().trim();
        // The empty check comes before validation, so a blank field gets the "enter an address"
        // message rather than "invalid".
        if (email.length() == 0) {
            MessageDialogs.showMessage(this, Messages.getMessage("configuration.notification.enter.email"));
            emailField.requestFocus();
            return;
        }
        // Refused addresses return focus to the field and leave the typed text in place, so the
        // user can correct it.
        if (!EmailValidator.isValidEmailWithHost(email)) {
            MessageDialogs.showMessage(this, Messages.getMessage("InvalidEMailAddress"));
            emailField.requestFocus();
            return;
        }
        NotificationRecipient r = new NotificationRecipient();
        r.name = nameField.getText().trim();
        r.email = email;
        recipients.add(r);
        model.fireTableDataChanged();
        // The fields are cleared only after a successful add, ready for the next entry.
        nameField.setText("");
        emailField.setText("");
    }
}
