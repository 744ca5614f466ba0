/*
 * Shows three numeric fields for DS-Client retry and session settings. It loads them from the
 * server once in the constructor, and checkPage sends them back only when the user changed
 * something. The fields stay disabled unless the load succeeds. Change tracking is attached only
 * after loading, so filling the fields does not mark the page modified.
 */
package app.operator.dialogs.panels;

import ds.api.ClientSettingsMessage;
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

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DS-Client settings page: how a DS-Client retries a failed backup and when it ends an idle
 * session. Loaded with ClientSettingsMessage GET, stored with SET.
 */
public final class ClientSettingPanel extends FocusablePage
{
    ApiClient api;
    NumericField retryCountField = new NumericField();
    NumericField retryIntervalField = new NumericField();
    NumericField sessionTimeoutField = new NumericField();

    public ClientSettingPanel(SysConfigDialog owner, DialogStack wm, ApiClient api)
    {
        this.api = api;
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.dsclientsetting.title")));
        PageLayout.row(panel, 0, "configuration.dsclientsetting.retrycount", retryCountField);
        PageLayout.row(panel, 1, "configuration.dsclientsetting.retryinterval", retryIntervalField);
        PageLayout.row(panel, 2, "configuration.dsclientsetting.sessiontimeout", sessionTimeoutField);
        PageLayout.top(this, panel);
        // These ranges are enforced later by validateRangeFields: retry count up to 100, retry
        // interval 1 to 1440, session timeout up to 10080. No minimum is set here for count or
        // timeout.
        retryCountField.setMaximum(100);
        retryIntervalField.setMinimum(1);
        retryIntervalField.setMaximum(1440);
        sessionTimeoutField.setMaximum(10080);

        // Disabled until the GET succeeds. After a failed load the page cannot be edited, never
        // becomes modified, and checkPage sends nothing.
        retryCountField.setEnabled(false);
        retryIntervalField.setEnabled(false);
        sessionTimeoutField.setEnabled(false);
        try {
            ClientSettingsMessage msg = new ClientSettingsMessage();
            api.send(msg, ClientSettingsMessage.GET);
            if (MessageDialogs.showApiError(this, msg) == 0) {
                retryCountField.setValue(msg.retryCount);
                retryIntervalField.setValue(msg.retryInterval);
                sessionTimeoutField.setValue(msg.sessionTimeout);
                retryCountField.setEnabled(true);
                retryIntervalField.setEnabled(true);
                sessionTimeoutField.setEnabled(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // Added after the values are loaded. Any edit marks the page modified, even one typed back
        // to the old value.
        DocumentListener changed = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { setModified(true); }
            public void removeUpdate(DocumentEvent e) { setModified(true); }
            public void changedUpdate(DocumentEvent e) { setModified(true); }
        };
        retryCountField.model.getDocument().addDocumentListener(changed);
        retryIntervalField.model.getDocument().addDocumentListener(changed);
        sessionTimeoutField.model.getDocument().addDocumentListener(changed);
    }

    @Override
    public final boolean checkPage()
    {
        // An unchanged page passes without contacting the server.
        if (!isModified())
            return true;
        // Out-of-range values stop the check here, before anything is sent.
        if (!SwingUtils.validateRangeFields(this))
            return false;
        try {
            ClientSettingsMessage msg = new ClientSettingsMessage();
            msg.retryCount = (long) retryCountField.model.getValue();
            msg.retryInterval = (long) retryIntervalField.model.getValue();
            msg.sessionTimeout = (long) sessionTimeoutField.model.getValue();
            api.send(msg, ClientSettingsMessage.SET);
            // On a shown API error or an exception the page stays modified and returns false, so
            // the next check sends the values again.
            if (MessageDialogs.showApiError(this, msg) == 1)
                return false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
        // Cleared only after the server has accepted the values.
        setModified(false);
        return true;
    }
}
