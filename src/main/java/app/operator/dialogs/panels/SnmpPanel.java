/*
 * Shows and edits the server's SNMP settings on a configuration page. The constructor loads the
 * values with one GET and only then attaches listeners, so filling the fields does not mark the
 * page modified. The check box turns the other fields on and off. checkPage() validates the input
 * and sends all four values in one SET, clearing the modified flag only when that succeeds.
 */
package app.operator.dialogs.panels;

import ds.api.SnmpMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.dialogs.sysconfig.SysConfigDialog;
import ds.util.SwingUtils;
import ds.util.dialog.FocusablePage;
import ds.util.windows.DialogStack;
import widgets.beans.NumericField;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SNMP page: the server's SNMP agent (on/off, community) and where it sends its traps. Loaded with
 * SnmpMessage GET, stored with SET.
 */
public final class SnmpPanel extends FocusablePage
{
    /**
     * Used for both the GET in the constructor and the SET in checkPage().
     */
    ApiClient api;
    JCheckBox enabledCheckBox = new JCheckBox(Messages.getString("configuration.snmp.enabled"));
    JTextField communityField = new JTextField(20);
    JTextField trapHostField = new JTextField(20);
    NumericField trapPortField = new NumericField();

    public SnmpPanel(SysConfigDialog owner, DialogStack wm, ApiClient api)
    {
        this.api = api;
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.snmp.title")));
        PageLayout.line(panel, 0, enabledCheckBox);
        PageLayout.row(panel, 1, "configuration.snmp.community", communityField);
        PageLayout.row(panel, 2, "configuration.snmp.traphost", trapHostField);
        PageLayout.row(panel, 3, "configuration.snmp.trapport", trapPortField);
        PageLayout.top(this, panel);
        // 1 to 65535 is the range of a valid port number.
        trapPortField.setMinimum(1);
        trapPortField.setMaximum(65535);

        // The box stays disabled unless the GET succeeds; after a failed load it stays unchecked,
        // so every field stays disabled and the settings cannot be edited.
        enabledCheckBox.setEnabled(false);
        try {
            SnmpMessage msg = new SnmpMessage();
            api.send(msg, SnmpMessage.GET);
            if (MessageDialogs.showApiError(this, msg) == 0) {
                enabledCheckBox.setSelected(msg.enabled);
                communityField.setText(msg.community);
                trapHostField.setText(msg.trapHost);
                trapPortField.setValue(msg.trapPort);
                enabledCheckBox.setEnabled(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Run once after loading so the fields match the loaded on/off state, since the listener
        // below is not attached yet.
        updateEnabledState();

        // Attached only after the fields are filled, because setText and setValue would otherwise
        // fire them and mark the unchanged page modified.
        enabledCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabledState();
                setModified(true);
            }
        });
        DocumentListener changed = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { setModified(true); }
            public void removeUpdate(DocumentEvent e) { setModified(true); }
            public void changedUpdate(DocumentEvent e) { setModified(true); }
        };
        communityField.getDocument().addDocumentListener(changed);
        trapHostField.getDocument().addDocumentListener(changed);
        trapPortField.model.getDocument().addDocumentListener(changed);
    }

    /**
     * Only greys the fields out: their values are kept and still sent by checkPage() when SNMP is
     * off.
     */
    final void updateEnabledState()
    {
        boolean on = enabledCheckBox.isSelected();
        communityField.setEnabled(on);
        trapHostField.setEnabled(on);
        trapPortField.setEnabled(on);
    }

    @Override
    public final boolean checkPage()
    {
        // An untouched page passes without sending anything.
        if (!isModified())
            return true;
        // The community and range checks run only while SNMP is on; when it is off, a blank
        // community is sent as it is.
        if (enabledCheckBox.isSelected()) {
            if (communityField.getText().trim().length() == 0) {
                MessageDialogs.showMessage(this, Messages.getString("configuration.snmp.enter.community"));
                communityField.requestFocus();
                return false;
            }
            if (!SwingUtils.validateRangeFields(this))
                return false;
        }
        try {
            SnmpMessage msg = new SnmpMessage();
            msg.enabled = enabledCheckBox.isSelected();
            // Texts are sent trimmed, so "  public " is stored as "public".
            msg.community = communityField.getText().trim();
            msg.trapHost = trapHostField.getText().trim();
            msg.trapPort = (long) trapPortField.model.getValue();
            api.send(msg, SnmpMessage.SET);
            // On an API error the page stays modified, so a later check sends it again.
            if (MessageDialogs.showApiError(this, msg) == 1)
                return false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
        // Cleared only after a successful SET; every failure path above returns false first.
        setModified(false);
        return true;
    }
}
