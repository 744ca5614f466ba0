/*
 * Shows two check boxes for the server's key-management switches. It loads them once in the
 * constructor, and checkPage sends both back only when the user clicked one. The boxes stay
 * disabled unless the load succeeds, and only user clicks mark the page modified.
 */
package app.operator.dialogs.panels;

import ds.api.KeyManagementMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.dialogs.sysconfig.SysConfigDialog;
import ds.util.dialog.FocusablePage;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Key management page: whether the server keeps the clients' private keys and whether a client
 * needs a key before it may back up. Loaded with KeyManagementMessage GET, stored with SET.
 */
public final class KeyManagementPanel extends FocusablePage
{
    ApiClient api;
    JCheckBox storeKeysCheckBox = new JCheckBox(Messages.getString("configuration.key.management.storekeys"));
    JCheckBox requireKeysCheckBox = new JCheckBox(Messages.getString("configuration.key.management.requirekeys"));

    public KeyManagementPanel(SysConfigDialog owner, ApiClient api)
    {
        this.api = api;
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.key.management.title")));
        PageLayout.line(panel, 0, storeKeysCheckBox);
        PageLayout.line(panel, 1, requireKeysCheckBox);
        PageLayout.top(this, panel);

        // Disabled until the GET succeeds. After a failed load the boxes cannot be clicked, the
        // page never becomes modified, and checkPage sends nothing.
        storeKeysCheckBox.setEnabled(false);
        requireKeysCheckBox.setEnabled(false);
        try {
            KeyManagementMessage msg = new KeyManagementMessage();
            api.send(msg, KeyManagementMessage.GET);
            if (MessageDialogs.showApiError(this, msg) == 0) {
                storeKeysCheckBox.setSelected(msg.storeKeys);
                requireKeysCheckBox.setSelected(msg.requireKeys);
                storeKeysCheckBox.setEnabled(true);
                requireKeysCheckBox.setEnabled(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // Action events come from user clicks, not from setSelected, so the loaded values do not
        // mark the page. Two clicks that restore a box still count as a change.
        ActionListener clicked = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setModified(true);
            }
        };
        storeKeysCheckBox.addActionListener(clicked);
        requireKeysCheckBox.addActionListener(clicked);
    }

    @Override
    public final boolean checkPage()
    {
        if (!isModified())
            return true;
        try {
            KeyManagementMessage msg = new KeyManagementMessage();
            // Both flags are sent together, whichever one changed.
            msg.storeKeys = storeKeysCheckBox.isSelected();
            msg.requireKeys = requireKeysCheckBox.isSelected();
            api.send(msg, KeyManagementMessage.SET);
            // On an API error shown to the user, or an exception, the page stays modified and
            // returns false, so a later check sends again.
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
