/*
 * Shows and saves a page of e-mail notification settings: a send-email switch, an SMTP server
 * chosen through a sub-dialog, a sender address, a test recipient and a separate settings message.
 * Construction builds the widgets, then loadSettings fetches a NotificationEntry and a
 * NotificationSettingsMessage over the ApiClient and fills the fields from them. Both objects are
 * then edited in place by validateAndStore, the SMTP and address-book sub-dialogs, and runTest.
 * checkPage writes them back in two requests, entry first, and clears the modified flag only when
 * both succeed. updateEnabledState keeps the controls in step with the check box and marks the
 * page modified on every call.
 */
package app.operator.dialogs.panels;

import ds.api.NotificationEntry;
import ds.api.NotificationRequest;
import ds.api.NotificationSettingsMessage;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.constants.Constants;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.EmailValidator;
import ds.util.SwingUtils;
import ds.util.TextUtil;
import ds.util.UtilException;
import ds.util.dialog.FocusablePage;
import ds.util.windows.DialogStack;
import app.operator.dialogs.AddressBookDialog;
import app.operator.dialogs.SmtpServerDialog;
import ds.operator.dialogs.sysconfig.SysConfigDialog;
import widgets.beans.IconButton;
import widgets.beans.StyledTextField;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.security.InvalidParameterException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Page for configuring e-mail notification settings (SMTP server, sender address,
 * test recipient).
 *
 * <p>The panel loads the existing SMTP and test-email settings from the server on
 * construction and saves them in {@link #checkPage()} when {@link #isModified()} is true.
 */
public final class NotificationPanel
        extends FocusablePage
{

    /** Held while the page is being saved. */
    private BusyGuard busy = new BusyGuard();

    /**
     * Null when the panel is built with the no-argument constructor; loadSettings then returns at
     * once and leaves every field empty.
     */
    ApiClient connection;
    /**
     * Receives each sub-dialog just before it is shown and gives it up right after show returns.
     */
    DialogStack dialogManager;
    private Constants flags;

    /**
     * The loaded notification entry, or a new one while the server has none. It is edited in place
     * and sent back on save and test.
     */
    NotificationEntry entry = new NotificationEntry();

    /** Notification settings message fetched from the server. */
    private NotificationSettingsMessage settings = null;

    /** Parent dialog; its glass pane is shown while a test message is sent. */
    JDialog parentDialog;

    /** Opens the notification-settings sub-dialog. */
    private IconButton settingsButton;
    /**
     * Opens the SMTP server dialog; validateAndStore moves focus here when no server is set,
     * because smtpServerField is not editable.
     */
    public IconButton browseButton;
    /**
     * Enabled only while e-mail is switched on and the test address holds non-blank text; runTest
     * does the work.
     */
    JButton              testButton;
    /**
     * Drives updateEnabledState, and in checkPage it chooses between validating the form and
     * clearing the entry.
     */
    public JCheckBox sendEmailCheckBox;
    private JLabel fromLabel;

    /**
     * Holds the address-book button on its own row under the test address.
     */
    private JPanel       settingsPanel;
    private JPanel       smtpPanel;
    private JPanel       emailPanel;
    private JLabel       smtpLabel;
    private JLabel       testEmailLabel;

    /** Input field for the address that receives test messages. */
    public StyledTextField testEmailField;

    /**
     * Sender address. Typing or a change event marks the page modified, and it is copied into
     * entry.fromEmail only by validateAndStore.
     */
    public StyledTextField fromEmailField;

    /**
     * Read-only display of entry.smtpServer, set by loadSettings and after the SMTP dialog is
     * accepted; validateAndStore only checks that it is non-empty.
     */
    StyledTextField smtpServerField;

    /**
     * Creates a standalone panel without a parent dialog or server connection.
     */
    public NotificationPanel()
    {
        // The connection is still null here, so loadSettings returns immediately and the check box
        // stays unselected.
        initComponents();
        ds.util.TextUtil.applyMnemonics(this);
        loadSettings();
        // With the check box off, this disables every e-mail control and marks the fresh page as
        // modified.
        updateEnabledState();
    }

    /**
     * Creates a panel bound to a parent configuration dialog, loads existing SMTP
     * settings from the server, and aligns the label widths.
     */
    public NotificationPanel(final SysConfigDialog parentDialog,
                              final DialogStack dialogStack,
                              final ApiClient apiClient)
    {
        // initComponents must run first because loadSettings writes into the fields it creates.
        super();
        initComponents();
        ds.util.TextUtil.applyMnemonics(this);

        // These must be set before loadSettings, which uses the connection and the parent dialog.
        this.connection    = apiClient;
        this.dialogManager = dialogStack;
        this.parentDialog  = parentDialog;

        // Loads the entry and the settings, and may select the check box before updateEnabledState
        // reads it.
        loadSettings();
        // Always marks the page modified, so a later checkPage saves even when the user changed
        // nothing.
        updateEnabledState();

        // Match the three label widths: smtpLabel, testEmailLabel, fromLabel.
        ds.util.SwingUtils.equalizeLabelWidths(
                new JLabel[] { smtpLabel, testEmailLabel, fromLabel });
    }

    /**
     * Returns the help topic for this panel.
     *
     * @return the topic string identifying this panel in the help system
     */
    @Override
    public final String getPageTitle() { return HelpTopics.NOTIFICATION_PANEL; }



    /**
     * Loads existing SMTP and notification-settings data from the server and
     * populates the panel's UI fields.
     */
    private void loadSettings()
    {
        // Without a connection there is nothing to load, and the defaults from the field
        // initialisers stay in place.
        if (connection == null) {
            return;
        }

        try
        {
            int i;

            ApiMessage message = new NotificationRequest();

            // send request to server
            connection.execute(message, NotificationRequest.LOAD);
            // The result of showApiError is not checked, so the loop still runs over whatever
            // incoming holds after an error.
            MessageDialogs.showApiError(this, message);

            // Every entry is examined in order, and the fields end up showing the last usable one.
            for (i=0; i<message.incoming.size(); i++)
            {
                NotificationEntry entry;

                // This local shadows the field, so the assignment below is what makes the entry
                // visible to the rest of the panel.
                entry = (NotificationEntry)message.incoming.get(i);
                // Entries whose flags equal 0xFFFF or -1 are skipped, so they neither replace
                // this.entry nor touch any field.
                if (entry.flags == 0xFFFF || entry.flags == -1) {
                    continue;
                }

                // When several usable entries arrive, the last one wins. This entry is the object
                // that validateAndStore, checkPage, runTest and the SMTP dialog all write into.
                this.entry = entry;

                // The sender address is shown even when e-mail is off, so its text stays visible
                // in the disabled field.
                fromEmailField.setText(entry.fromEmail);
                // e-mail is enabled only when both flag bits 4 and 8 are set
                if ((entry.flags & 4) == 0 ||
                    (entry.flags & 8) == 0)
                {
                    // For example flags 8: 8 & 4 is 0, so the box is cleared, and smtpServerField
                    // keeps whatever it held before.
                    sendEmailCheckBox.setSelected(false);
                    updateEnabledState();
                }
                else
                {
                    // For example flags 12: both 12 & 4 and 12 & 8 are non-zero, so e-mail is
                    // shown as on and the server name is filled in.
                    sendEmailCheckBox.setSelected(true);

                    smtpServerField.setText(entry.smtpServer);
                    fromEmailField.setText(entry.fromEmail);

                    updateEnabledState();
                }
            }

            //////////////////////////////////////////////////////////////////////////
            // loading notification settings
            //////////////////////////////////////////////////////////////////////////

            this.settings = new NotificationSettingsMessage();
            // A second request, independent of the entry load; the settings object is kept so that
            // the address-book dialog and checkPage reuse it.
            connection.execute(this.settings, NotificationSettingsMessage.LOAD);

            // Errors for this request are shown over the parent dialog, which is null for a
            // standalone panel.
            MessageDialogs.showApiError(this.parentDialog, this.settings);

            // The loaded data becomes the outgoing payload, so a later SAVE in checkPage sends
            // back what was loaded plus any edits made by the address-book dialog.
            this.settings.outgoing = this.settings.incoming;

            // The test recipient starts as the server's default address and is replaced from
            // testEmailField on save.
            this.settings.email = this.settings.defaultEmail;
            testEmailField.setText(this.settings.email);
        }
        catch(Exception e)
        {
            // Any failure, including a cast of an incoming item that is not a NotificationEntry,
            // ends loading with only the exception message shown.
            MessageDialogs.showMessage(this,e.getMessage());
        }
    }


    /**
     * Validates all SMTP form fields and, if valid, writes them into {@link #entry}.
     *
     * <p>An entry is valid when a non-empty server name, a valid source address,
     * and a valid recipient address are all present. Returns {@code false} and
     * shows a dialog for the first invalid field encountered.
     *
     * @return {@code true} if the form data passed all validation checks
     */
    final boolean validateAndStore()
    {
        // The server name is not trimmed, and only an empty string fails this check.
        if (smtpServerField.getText().length() == 0)
        {
            MessageDialogs.showMessage(this,
                    Messages.getMessage("configuration.notification.enter.smtpserver"));

            // Focus is requested later on the event thread, after the modal message has closed; it
            // goes to the browse button because the server field cannot be edited.
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() { browseButton.requestFocus(); }
                });

            return false;
        }

        ///////////////////////////////////////////////////////////////////
        // from mail address
        ///////////////////////////////////////////////////////////////////

        if (fromEmailField.getText().trim().length() == 0)
        {
            MessageDialogs.showMessage(
                    this,
                    Messages.getMessage("configuration.notification.enter.email"));

            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fromEmailField.requestFocus();
                    }
                });

            return false;
        }

        // The sender address is checked with isValidEmail, while the test recipient below uses
        // isValidEmailWithHost.
        if (EmailValidator.isValidEmail(fromEmailField.getText()) == false)
        {
            MessageDialogs.showMessage(
                    this,
                    Messages.getMessage("InvalidEMailAddress"));

            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() { fromEmailField.requestFocus(); }
                });

            return false;
        }

        ///////////////////////////////////////////////////////////////////
        // test email address
        ///////////////////////////////////////////////////////////////////

        if (testEmailField.getText().trim().length() == 0)
        {
            MessageDialogs.showMessage(
                    this,
                    Messages.getMessage("configuration.notification.enter.email"));

            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() { testEmailField.requestFocus(); }
                });

            return false;
        }

        // Only when every check has passed is the entry changed, so a failed validation leaves it
        // as it was.
        if (EmailValidator.isValidEmailWithHost(testEmailField.getText()) == false)
        {
            MessageDialogs.showMessage(
                    this,
                    Messages.getMessage("InvalidEMailAddress"));

            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() { testEmailField.requestFocus(); }
                });

            return false;
        }

        ///////////////////////////////////////////////////////////////////

        NotificationEntry entry;

        // Changes go into the shared entry object, and a cancelled save does not undo them.
        entry = this.entry;

        // Setting both bits 4 and 8 is what loadSettings needs to show e-mail as on; for example
        // flags 0 becomes 12.
        entry.flags |= 4;
        entry.flags |= 8;

        // The server name is not copied here; entry.smtpServer is whatever the SMTP dialog or the
        // load left in the entry.
        entry.user       = "";
        entry.fromEmail  = fromEmailField.getText();

        return true;
    }


    /**
     * Persists SMTP and test-email settings to the server when
     * {@link #isModified()} is true.
     */
    @Override
    public final boolean checkPage()
    {
        ApiMessage message;
        NotificationEntry entry;

        try
        {
            // Taken before anything else; the finally block releases it and restores the cursor on
            // every return, including the early return when nothing changed.
            busy.begin();

            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // An unmodified page counts as valid, and nothing is sent.
            if (!isModified()) {
                return true;
            }

            try
            {
                entry = this.entry;

                if (sendEmailCheckBox.isSelected())
                {
                    // A validation failure has already shown its own message and set focus, so the
                    // page just reports failure.
                    if (!validateAndStore()) {
                        return false;
                    }
                }
                else
                {
                    // Only bits 4 and 0x20 are cleared, and bit 8 stays; for example flags 12
                    // becomes 8, which loadSettings reads back as e-mail off.
                    entry.flags &= ~4;
                    entry.flags &= ~0x20;

                    entry.user       = "";
                    entry.smtpServer = "";
                    entry.password   = "";
                    entry.subject    = "";
                    entry.domain     = "";
                    entry.replyTo    = "";
                    entry.senderName = "";
                    entry.fromEmail  = "";

                    // The cleared values are mirrored into the UI so that the fields match what is
                    // about to be saved.
                    fromEmailField.setText("");
                    smtpServerField.setText("");
                }

                // The entry is always saved before the settings; if this request fails, the
                // settings are never sent.
                message = new NotificationRequest();
                message.outgoing.add(entry);

                connection.execute(message, NotificationRequest.SAVE);

                // A return value of 1 from showApiError is treated as failure, after the error has
                // been shown.
                if (MessageDialogs.showApiError(this, message) == 1) {
                    return false;
                }

                // The test recipient is taken from the field as typed, without the validation that
                // applies only when e-mail is on.
                settings.email = testEmailField.getText();

                connection.execute(settings, NotificationSettingsMessage.SAVE);

                if (MessageDialogs.showApiError(this,settings) == 1) {
                    return false;
                }

                // Reached only when both saves succeed, so a failure leaves the page modified and
                // a retry sends both requests again.
                setModified(false);
            }
            catch(java.security.InvalidParameterException e)
            {
                // Its message is shown to the user, while any other exception below is only
                // logged.
                MessageDialogs.showMessage(this, e.getMessage());
                return false;
            }
            catch(Exception e)
            {
                ds.errmsg.ErrorLogger.log(e);
                return false;
            }
        }
        catch(ds.util.UtilException e)
        {
            // A UtilException from any step inside the outer try, including busy.begin, also fails
            // the page without a message.
            return false;
        }
        finally
        {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            busy.end();
        }

        return true;
    }


    /** Builds the panel layout and wires all UI event listeners. */
    private void initComponents()
    {
        smtpPanel = new JPanel();
        smtpLabel = new JLabel();
        fromLabel = new JLabel();
        smtpServerField = new StyledTextField();
        browseButton = new IconButton();
        fromEmailField = new StyledTextField();
        emailPanel = new JPanel();
        settingsPanel = new JPanel();
        settingsButton = new IconButton();
        testEmailLabel = new JLabel();
        testButton = new IconButton(false);
        testEmailField = new StyledTextField();
        sendEmailCheckBox = new JCheckBox();

        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        smtpPanel.setBorder(BorderFactory.createTitledBorder("SMTP Server"));
        smtpPanel.setLayout(new GridBagLayout());

        // The label's mnemonic moves focus to the browse button, not to the read-only server
        // field.
        smtpLabel.setLabelFor(browseButton);
        smtpLabel.setText(Messages.getMessage("configuration.notification.smtpserver"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(smtpLabel, gridBagConstraints);

        fromLabel.setLabelFor(fromEmailField);
        fromLabel.setText(Messages.getMessage("configuration.notification.emailaddr.from"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(fromLabel, gridBagConstraints);

        // Not editable, so the server can change only through openSmtpServerDialog.
        smtpServerField.setEditable(false);
        smtpServerField.setMinimumSize(new Dimension(6, 22));
        smtpServerField.setPreferredSize(new Dimension(6, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(smtpServerField, gridBagConstraints);

        browseButton.setText("...");
        browseButton.setDimmed(false);
        browseButton.setMinimumSize(new Dimension(27, 20));
        browseButton.setPreferredSize(new Dimension(27, 20));
        // Only the browse button can change the SMTP server.
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openSmtpServerDialog();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(browseButton, gridBagConstraints);

        fromEmailField.setMinimumSize(new Dimension(230, 22));
        fromEmailField.setPreferredSize(new Dimension(230, 22));
        // Both a change listener and a key listener mark the page modified.
        fromEmailField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                setModified(true);
            }
        });
        fromEmailField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) { setModified(true); }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        smtpPanel.add(fromEmailField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        add(smtpPanel, gridBagConstraints);

        emailPanel.setBorder(BorderFactory.createTitledBorder(
                Messages.getMessage("notification.settings.title")));

        emailPanel.setLayout(new GridBagLayout());

        settingsPanel.setLayout(new GridBagLayout());

        settingsButton.setIcon(Icons.NOTIFICATION_SETTINGS);
        settingsButton.setText(Messages.getMessage("configuration.notification.notificationsettings"));
        // The page is marked modified only when the address-book dialog reports result 1.
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (NotificationPanel.this.openAddressBook()) {
                    setModified(true);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        settingsPanel.add(settingsButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        emailPanel.add(settingsPanel, gridBagConstraints);

        testEmailLabel.setLabelFor(testEmailField);
        testEmailLabel.setText(Messages.getMessage("configuration.notification.emailaddr"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        emailPanel.add(testEmailLabel, gridBagConstraints);

        testButton.setText(Messages.getMessage("configuration.notification.btn.test"));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { runTest(); }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        emailPanel.add(testButton, gridBagConstraints);

        testEmailField.setMinimumSize(new Dimension(6, 22));
        testEmailField.setPreferredSize(new Dimension(6, 22));
        // Each change marks the page modified and also turns the test button on or off by whether
        // the text is non-blank; updateEnabledState also checks the check box.
        testEmailField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                setModified(true);

                testButton.setEnabled(testEmailField.getText().trim().length() > 0);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        emailPanel.add(testEmailField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(emailPanel, gridBagConstraints);

        sendEmailCheckBox.setText(Messages.getMessage("configuration.notification.sendemail"));
        // Changing the check box only updates the controls; the entry is changed later, by
        // checkPage.
        sendEmailCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { updateEnabledState(); }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(sendEmailCheckBox, gridBagConstraints);
    }


    /**
     * Opens the notification-settings sub-dialog.
     *
     * @return {@code true} if the dialog completed with result 1
     */
    final boolean openAddressBook()
    {
        try
        {
            AddressBookDialog dialog;

            // It is given the same settings object that checkPage saves, so its changes go out
            // with the next save.
            dialog = new AddressBookDialog(
                parentDialog,
                true,
                settings,
                connection);

            dialog.setLocationRelativeTo(this);

            // push, show and pop bracket the dialog in dialogManager, and its result is read after
            // pop.
            dialogManager.push(dialog);
            dialog.show();
            dialogManager.pop(dialog);

            // Any result other than 1 counts as cancelled, and the caller then leaves the modified
            // flag alone.
            if (dialog.result != 1) {
                return false;
            }

        }
        catch(Exception e)
        {
            // Failures are only logged, and the page is not marked modified.
            ds.errmsg.ErrorLogger.log(e);
            return false;
        }

        return true;
    }


    /**
     * Opens the SMTP server dialog for {@link #entry} and, if the user accepts,
     * shows the chosen server in the SMTP field.
     */
    private void openSmtpServerDialog()
    {
        SmtpServerDialog dialog;

        // The dialog is given the shared entry, which it may edit directly; only entry.smtpServer
        // is read back afterwards.
        dialog = new SmtpServerDialog(
            parentDialog,
            true,
            entry,
            connection);

        dialog.setLocationRelativeTo(this);

        dialogManager.push(dialog);
        dialog.show();
        dialogManager.pop(dialog);

        // Only an accepted dialog updates the field and marks the page modified; the entry itself
        // is not restored if the dialog is cancelled.
        if (dialog.accepted)
        {
            smtpServerField.setText(entry.smtpServer);
            setModified(true);
        }
    }


    /**
     * Runs the test-send procedure: validates all fields, stores them in
     * {@link #entry}, and sends a test notification to
     * {@code testEmailField} via the connected server.
     */
    private void runTest()
    {
        // Validation also stores the form into entry, setting bits 4 and 8 and the sender, so the
        // test uses the current form values without saving them.
        if (!validateAndStore()) {
            return;
        }

        try
        {
            // Needs a parent dialog; the glass pane stays up while the request runs and is hidden
            // in finally, even on the early return after an error.
            parentDialog.getGlassPane().setVisible(true);

            NotificationRequest request = new NotificationRequest();
            request.outgoing.add(entry);
            // The recipient is the raw field text, which validateAndStore has just checked with
            // isValidEmailWithHost.
            request.testRecipient = testEmailField.getText();

            connection.execute(request, NotificationRequest.TEST);

            // On an error the user sees only the error from showApiError, with no confirmation.
            if (MessageDialogs.showApiError(this, request) == 1) {
                return;
            }

            MessageDialogs.showMessageOfType(
                    this,
                    Messages.format("configuration.notification.testmessage", request.testRecipient),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        catch(Exception e)
        {
            // Unexpected failures are logged without a message to the user.
            ds.errmsg.ErrorLogger.log(e);
        }
        finally
        {
            parentDialog.getGlassPane().setVisible(false);
        }
    }


    /**
     * Enables or disables the e-mail controls according to the send-email
     * check box and marks the page as modified.
     */
    final void updateEnabledState()
    {
        // One value drives every control in both boxes.
        boolean enabled = sendEmailCheckBox.isSelected();

        smtpLabel.setEnabled(enabled);
        fromLabel.setEnabled(enabled);
        testEmailLabel.setEnabled(enabled);
        fromEmailField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        smtpServerField.setEnabled(enabled);
        settingsButton.setEnabled(enabled);
        testEmailField.setEnabled(enabled);
        // For example, with the box selected and the test field holding only spaces, trim gives
        // length 0 and the test button stays disabled.
        testButton.setEnabled(enabled && testEmailField.getText().trim().length() > 0);

        // Runs on every call, including from the constructors and loadSettings, so a freshly
        // loaded page always counts as modified.
        setModified(true);
    }

}
