/*
 * Shows and edits the server's SOAP settings: on/off, port and secure only. One GET in the
 * constructor fills the controls before any listener is attached, so loading does not count as a
 * change. The enabled box turns the port and secure controls on and off. checkPage() sends all
 * three values in one SET when the page is modified.
 */
package app.operator.dialogs.panels;

import ds.api.SoapMessage;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SOAP page: whether the server's SOAP interface is on, its port and whether it takes secure
 * connections only. Loaded with SoapMessage GET, stored with SET.
 */
public final class SoapPanel extends FocusablePage
{
    ApiClient api;
    JCheckBox enabledCheckBox = new JCheckBox(Messages.getString("configuration.soap.enabled"));
    NumericField portField = new NumericField();
    JCheckBox secureCheckBox = new JCheckBox(Messages.getString("configuration.soap.secure"));

    public SoapPanel(SysConfigDialog owner, DialogStack wm, ApiClient api)
    {
        this.api = api;
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.soap.title")));
        PageLayout.line(panel, 0, enabledCheckBox);
        PageLayout.row(panel, 1, "configuration.soap.port", portField);
        PageLayout.line(panel, 2, secureCheckBox);
        PageLayout.top(this, panel);
        // The port is limited to the valid range 1 to 65535, and six columns fit its widest value.
        portField.setMinimum(1);
        portField.setMaximum(65535);
        portField.setColumns(6);

        // Editing is possible only after a successful GET; on failure the box stays unchecked and
        // disabled, which also keeps the port and secure controls off.
        enabledCheckBox.setEnabled(false);
        try {
            SoapMessage msg = new SoapMessage();
            api.send(msg, SoapMessage.GET);
            if (MessageDialogs.showApiError(this, msg) == 0) {
                enabledCheckBox.setSelected(msg.enabled);
                portField.setValue(msg.port);
                secureCheckBox.setSelected(msg.secure);
                enabledCheckBox.setEnabled(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Sets the dependent controls from the loaded state before any listener exists.
        updateEnabledState();

        // Shared by both boxes; for the secure box the updateEnabledState() call changes nothing,
        // since it reads only the enabled box.
        ActionListener clicked = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabledState();
                setModified(true);
            }
        };
        enabledCheckBox.addActionListener(clicked);
        secureCheckBox.addActionListener(clicked);
        // Listens to the field's model document, so typing in the port marks the page modified.
        portField.model.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { setModified(true); }
            public void removeUpdate(DocumentEvent e) { setModified(true); }
            public void changedUpdate(DocumentEvent e) { setModified(true); }
        });
    }

    final void updateEnabledState()
    {
        portField.setEnabled(enabledCheckBox.isSelected());
        secureCheckBox.setEnabled(enabledCheckBox.isSelected());
    }

    @Override
    public final boolean checkPage()
    {
        if (!isModified())
            return true;
        // The port range is checked only while SOAP is on; when it is off, the port and secure
        // values are still sent unchecked.
        if (enabledCheckBox.isSelected() && !SwingUtils.validateRangeFields(this))
            return false;
        try {
            SoapMessage msg = new SoapMessage();
            msg.enabled = enabledCheckBox.isSelected();
            msg.port = (long) portField.model.getValue();
            msg.secure = secureCheckBox.isSelected();
            api.send(msg, SoapMessage.SET);
            // An API error or exception leaves the page modified and returns false, so it can be
            // sent again.
            if (MessageDialogs.showApiError(this, msg) == 1)
                return false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
        setModified(false);
        return true;
    }
}
