/*
 * Shows a form of five text fields filled from a notification entry, with OK and Cancel buttons.
 * The constructor lays out the labelled fields and the buttons. okPressed checks the input, and
 * only then writes the trimmed values back into the same entry object, so the caller sees the
 * changes through its own reference. The caller reads accepted after the dialog closes to learn
 * whether the entry changed.
 */
package app.operator.dialogs;

import ds.api.NotificationEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.pictures.Icons;
import ds.util.EmailValidator;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the SMTP part of a notification entry: server, domain, sender name, reply-to address and
 * subject. OK writes them into the entry it was given and sets accepted; Cancel leaves it as it was.
 */
public final class SmtpServerDialog extends BaseDialog
{
    /**
     * Stays false unless okPressed gets past both checks; Cancel only disposes and leaves it
     * false.
     */
    public boolean accepted = false;

    NotificationEntry entry;
    JTextField serverField = new JTextField(24);
    JTextField domainField = new JTextField(24);
    JTextField senderNameField = new JTextField(24);
    JTextField replyToField = new JTextField(24);
    JTextField subjectField = new JTextField(24);
    JButton okButton = new IconButton();
    JButton cancelButton = new IconButton();

    public SmtpServerDialog(JDialog owner, boolean modal, NotificationEntry entry, ApiClient api)
    {
        super(owner, true);
        this.entry = entry;
        helpTopic = HelpTopics.NOTIFICATION_PANEL;
        setTitle(Messages.getString("smtpserver.title"));
        getContentPane().setLayout(new GridBagLayout());

        // The two arrays are paired by index: fields[i] gets the label of keys[i] in grid row i,
        // so they must keep the same length and order. The button panel goes in the row after the
        // last field.
        JTextField[] fields = { serverField, domainField, senderNameField, replyToField, subjectField };
        String[] keys = { "smtpserver.server", "smtpserver.domain", "smtpserver.sender", "smtpserver.replyto",
            "smtpserver.subject" };
        for (int i = 0; i < fields.length; i++) {
            JLabel label = new JLabel(Messages.getString(keys[i]));
            label.setLabelFor(fields[i]);
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = i;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 5, 0, 5);
            getContentPane().add(label, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = i;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            c.insets = new Insets(5, 0, 0, 5);
            getContentPane().add(fields[i], c);
        }
        // The fields start with the entry's current values, so Cancel has nothing to restore.
        serverField.setText(entry.smtpServer);
        domainField.setText(entry.domain);
        senderNameField.setText(entry.senderName);
        replyToField.setText(entry.replyTo);
        subjectField.setText(entry.subject);

        okButton.setIcon(Icons.OK);
        okButton.setText(Messages.getString("button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                okPressed();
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
        buttons.add(okButton);
        buttons.add(cancelButton);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = fields.length;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(buttons, c);
        // Enter in any field runs okPressed, with the same checks as a click.
        getRootPane().setDefaultButton(okButton);
        // the buttons must be displayable before they are measured
        pack();
        SwingUtils.equalizeButtonWidths(new JButton[] { okButton, cancelButton });
        // Packs again so the dialog fits the widened buttons.
        pack();
    }

    final void okPressed()
    {
        // The server is required and whitespace alone counts as empty. A blank server is refused,
        // focus goes back to the field and the dialog stays open.
        if (serverField.getText().trim().length() == 0) {
            MessageDialogs.showMessage(this, Messages.getMessage("configuration.notification.enter.smtpserver"));
            serverField.requestFocus();
            return;
        }
        // Reply-to is optional: a blank value skips validation and is stored as an empty string.
        // Otherwise the trimmed text must pass EmailValidator, so surrounding spaces are neither
        // checked nor stored.
        String replyTo = replyToField.getText().trim();
        if (replyTo.length() > 0 && !EmailValidator.isValidEmail(replyTo)) {
            MessageDialogs.showMessage(this, Messages.getMessage("InvalidEMailAddress"));
            replyToField.requestFocus();
            return;
        }
        // Reached only after both checks pass, so the entry is never left half updated; every
        // value is stored trimmed.
        entry.smtpServer = serverField.getText().trim();
        entry.domain = domainField.getText().trim();
        entry.senderName = senderNameField.getText().trim();
        entry.replyTo = replyTo;
        entry.subject = subjectField.getText().trim();
        accepted = true;
        dispose();
    }
}
