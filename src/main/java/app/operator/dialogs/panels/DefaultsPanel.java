/*
 * Shows the default customer and client quotas as read-only text and keeps them in one
 * QuotaSettings object, quotaInfo, which loading, editing, display and saving all share. The
 * constructor replaces quotaInfo with the first result of a GET, and editQuotas lets
 * SetDefaultQuotaDialog change it in place. refreshQuotaText renders it, and checkPage sends it
 * back only after an accepted edit has marked the page modified. While notificationPanel is null,
 * no e-mail warning appears.
 */
package app.operator.dialogs.panels;

import app.operator.dialogs.SetDefaultQuotaDialog;
import ds.api.DefaultQuotaMessage;
import ds.api.QuotaSettings;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.dialogs.sysconfig.SysConfigDialog;
import ds.util.dialog.FocusablePage;
import ds.util.locale.NumberFormats;
import ds.util.windows.DialogStack;
import widgets.beans.IconButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defaults page: the storage quotas new customers and their clients get. The constructor loads
 * them (DefaultQuotaMessage GET), "..." edits them in SetDefaultQuotaDialog and checkPage stores them.
 */
public final class DefaultsPanel extends FocusablePage
{
    /** Set by SysConfigDialog; tells whether e-mail notifications are on when quota e-mails are asked for. */
    public NotificationPanel notificationPanel;

    ApiClient api;
    DialogStack windowManager;
    SysConfigDialog ownerDialog;
    /**
     * Starts as a new QuotaSettings so the fields show values even when the GET fails; the editing
     * dialog and checkPage use this same object.
     */
    QuotaSettings quotaInfo = new QuotaSettings();

    JTextField customerQuotaField = new JTextField();
    JTextField clientQuotaField = new JTextField();
    JButton quotaButton = new IconButton(false);

    public DefaultsPanel(SysConfigDialog owner, DialogStack wm, ApiClient api)
    {
        this.ownerDialog = owner;
        this.windowManager = wm;
        this.api = api;

        setLayout(new GridBagLayout());
        JPanel quotaPanel = new JPanel(new GridBagLayout());
        quotaPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.defaults.quota")));
        customerQuotaField.setEditable(false);
        clientQuotaField.setEditable(false);
        // Only the customer field gets a preferred size, but both fields share column 1, which the
        // grid sizes to its widest member.
        customerQuotaField.setPreferredSize(new Dimension(220, 27));
        PageLayout.row(quotaPanel, 0, "configuration.defaults.customerquota", customerQuotaField);
        PageLayout.row(quotaPanel, 1, "configuration.defaults.clientquota", clientQuotaField);

        quotaButton.setText("...");
        quotaButton.setMargin(new Insets(2, 5, 2, 5));
        quotaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                editQuotas();
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        // The "..." button sits in a third column beside the customer quota row.
        c.gridx = 2;
        c.gridy = 0;
        c.insets = new Insets(2, 0, 5, 5);
        quotaPanel.add(quotaButton, c);

        PageLayout.top(this, quotaPanel);

        // Enabled only when the GET succeeds and returns at least one entry, so a failed load can
        // be neither edited nor saved.
        quotaButton.setEnabled(false);
        try {
            DefaultQuotaMessage msg = new DefaultQuotaMessage();
            api.send(msg, DefaultQuotaMessage.GET);
            if (MessageDialogs.showApiError(this, msg) == 0 && msg.results.size() > 0) {
                quotaInfo = (QuotaSettings) msg.results.get(0);
                quotaButton.setEnabled(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        refreshQuotaText();
    }

    private void editQuotas()
    {
        // The dialog writes into quotaInfo itself; OK sets result to 1.
        SetDefaultQuotaDialog dlg = new SetDefaultQuotaDialog(ownerDialog, true, quotaInfo, api);
        dlg.setTitle(Messages.getString("configuration.defaultls.setdefaultsquota.title"));
        dlg.pack();
        dlg.setLocationRelativeTo(ownerDialog);
        // The dialog is registered with the window stack before show and removed right after, and
        // its result is read once show returns.
        windowManager.add(dlg);
        dlg.show();
        windowManager.remove(dlg);
        // Any result other than 1 counts as cancel, and the page is not marked modified.
        if (dlg.result != 1)
            return;

        setModified(true);
        refreshQuotaText();
        // bits 0x4 and 0x80 ask for quota e-mails, which the server sends only with notifications on
        if ((quotaInfo.flags & (4L | 0x80L)) != 0 && notificationPanel != null
                && !notificationPanel.sendEmailCheckBox.isSelected())
            MessageDialogs.showMessage(this, Messages.getString("configuration.defaults.email.off"),
                    JOptionPane.WARNING_MESSAGE);
    }

    final void refreshQuotaText()
    {
        customerQuotaField.setText(quotaText(quotaInfo.customerQuota, quotaInfo.customerUnit, quotaInfo.customerCalc));
        clientQuotaField.setText(quotaText(quotaInfo.clientQuota, quotaInfo.clientUnit, quotaInfo.clientCalc));
    }

    /** "500 GB (stored size)" for unit 2 and calculation 1; a quota of 0 or less is unlimited. */
    static String quotaText(long quota, int unit, long calc)
    {
        // Zero or a negative quota means unlimited, and the unit and calculation are skipped.
        if (quota <= 0L)
            return Messages.getString("common.unlimited");
        // Unit 1 is MB and every other unit is GB. A calculation other than 0, 1 or 2 adds no
        // suffix, so 750 with unit 1 and calculation 5 gives only the number and the MB text.
        String s = NumberFormats.getNumberFormat().format(quota) + " "
                + Messages.getString(unit == 1 ? "common.mb" : "common.gb");
        if (calc == 0L)
            s += " (" + Messages.getString("common.protectedsize") + ")";
        else if (calc == 1L)
            s += " (" + Messages.getString("common.storedsize") + ")";
        else if (calc == 2L)
            s += " (" + Messages.getString("common.nativesize") + ")";
        return s;
    }

    @Override
    public final boolean checkPage()
    {
        if (!isModified())
            return true;
        try {
            DefaultQuotaMessage msg = new DefaultQuotaMessage();
            // The whole settings object goes as the single item, whatever part of it was edited.
            msg.items.add(quotaInfo);
            api.send(msg, DefaultQuotaMessage.SET);
            // On a shown API error or an exception the page stays modified and returns false, so a
            // later check sends it again.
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
