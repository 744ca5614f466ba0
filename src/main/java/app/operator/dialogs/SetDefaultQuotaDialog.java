/*
 * Edits the customer and client quota defaults held in one QuotaSettings record. Each side has a
 * size with a unit, a calculation method, a stop level, an email switch and three warning levels,
 * and the on/off states live as bits in the record's shared flags word. The second constructor
 * copies the record into the controls while initializing is true, so loaded warning checkboxes
 * keep their saved states, and only then installs the quota-field listeners. Listeners on the
 * quota, send-email and warning controls cascade through the update methods to keep enabled and
 * checked states consistent. OK validates, writes every value and flag back into the same record,
 * sets result to 1 and disposes; Cancel or closing the window leaves result at 0.
 */
package app.operator.dialogs;

import ds.api.QuotaSettings;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import widgets.beans.NumericField;
import ds.constants.Constants;
import ds.errmsg.MessageBox;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import license.operator.misc.SizeQuotaField;
import ds.operator.util.NativeSizeSupport;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The record passed to the second constructor is edited in place by the OK handler, so a caller
 * that kept its own reference sees the new values; result is the only other signal of how the
 * dialog ended.
 */
public final class SetDefaultQuotaDialog extends BaseDialog {

    /**
     * Null only after the no-argument constructor; in that case the OK handler creates a fresh
     * record with id 0 before writing.
     */
    QuotaSettings settings;
    Constants config = null;

    /**
     * Used only when OK checks whether native-size calculation is available, passed unchanged to
     * NativeSizeSupport.isEnabled.
     */
    ApiClient api;

    /**
     * True while the constructors load values. The update...Warnings methods check it so that,
     * during loading, the three warning checkboxes keep the states read from the flags instead of
     * being forced to match the send-email checkbox.
     */
    private boolean initializing = true;

    /**
     * Stays 0 on Cancel or window close and becomes 1 only after a successful OK, so a caller can
     * tell whether the record was written.
     */
    public int result = 0;

    /**
     * Public and reassignable; getHelpKey returns whatever it holds at call time.
     */
    public String helpKey = HelpTopics.SET_DEFAULTS_QUOTA;

    /**
     * Overrides the BaseDialog hook by handing back the helpKey field rather than a constant.
     */
    @Override
    public final String getHelpKey() {
        return helpKey;
    }

    // Variable declaration
    private JButton cancelButton;
    private JButton okButton;
    JCheckBox clientSendEmail;
    /**
     * Disabled and unlabeled; it only mirrors the client send-email state, set by
     * updateClientWarnings, and shares grid cell (0,7) with the stop-backup label.
     */
    private JCheckBox clientReserved;
    JCheckBox clientWarn1;
    JCheckBox clientWarn2;
    JCheckBox clientWarn3;
    /**
     * Customer counterpart of clientReserved, mirroring customerSendEmail in the same way.
     */
    private JCheckBox customerReserved;
    JCheckBox customerWarn1;
    JCheckBox customerWarn2;
    JCheckBox customerWarn3;
    JCheckBox customerSendEmail;

    /**
     * Items are added in the order protected, stored, native size, so selected index 0, 1 and 2
     * map straight to calculation codes 0, 1 and 2 in QuotaSettings.
     */
    JComboBox clientCalcCombo;
    JComboBox customerCalcCombo;

    private JLabel customerQuotaLabel;
    private JLabel clientQuotaLabel;
    private JPanel outerPanel;
    private JPanel buttonPanel;

    public JPanel customerPanel;
    public JPanel clientPanel;

    JLabel clientCalcLabel;
    JLabel clientOverLabel;
    JLabel clientStopLabel;
    private JLabel clientBackupLabel;
    private JLabel clientOfQuotaLabel1;
    private JLabel clientOfQuotaLabel2;
    private JLabel clientOfQuotaLabel3;
    JLabel customerCalcLabel;
    JLabel customerOverLabel;
    JLabel customerStopLabel;
    private JLabel customerBackupLabel;
    private JLabel customerOfQuotaLabel1;
    private JLabel customerOfQuotaLabel2;
    private JLabel customerOfQuotaLabel3;
    /**
     * Each holds a value and a unit; the quota listeners treat unit index 0 as no quota and
     * disable the rest of that panel.
     */
    SizeQuotaField clientQuotaField;
    SizeQuotaField customerQuotaField;
    /**
     * Warning thresholds shown with three decimals and capped at 100 by setMaximum; each is
     * enabled only while its warning checkbox is selected.
     */
    NumericField clientLevel1Field;
    NumericField clientLevel2Field;
    NumericField clientLevel3Field;
    NumericField customerLevel1Field;
    NumericField customerLevel2Field;
    NumericField customerLevel3Field;
    /**
     * Stop levels get no maximum in initComponents, unlike the warning levels, and are enabled
     * only while a quota is in force.
     */
    NumericField clientStopField;
    NumericField customerStopField;
    // End of variables declaration

    // Empty constructor
    public SetDefaultQuotaDialog() {
        // Builds the controls with defaults but no record, no API client and no quota-field
        // listeners; initializing is never cleared here, so later send-email clicks only change
        // which warning checkboxes are enabled, not which are selected.
        initComponents();

        // Order matters: the constructors and the OK handler use the combo index itself as the
        // calculation code.
        customerCalcCombo.addItem(Messages.get("common.basedon.protectedsize"));
        customerCalcCombo.addItem(Messages.get("common.basedon.storedsize"));
        customerCalcCombo.addItem(Messages.get("common.basedon.nativesize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.protectedsize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.storedsize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.nativesize"));

        // Both calls on the client field use unit 2 and the later one wins, so the client quota
        // starts at 0 while the customer quota keeps 500.
        customerQuotaField.setValue(500L, 2);
        clientQuotaField.setValue(100L, 2);

        clientQuotaField.setValue(0L, 2);

        // Gives OK and Cancel the same width.
        SwingUtils.equalizeButtonWidths(new javax.swing.JButton[]{cancelButton,
            okButton});
    }

    // Create form SetDefaultQuotaDialog
    public SetDefaultQuotaDialog(JDialog parent,
            boolean modal,
            QuotaSettings settings,
            ApiClient api) {
        // Always passes true, so the dialog is modal whatever modal holds.
        super(parent, true);

        // Must come first: every control referenced below is created inside initComponents.
        initComponents();

        // Same fixed item order as the no-argument constructor, so index equals calculation code.
        customerCalcCombo.addItem(Messages.get("common.basedon.protectedsize"));
        customerCalcCombo.addItem(Messages.get("common.basedon.storedsize"));
        customerCalcCombo.addItem(Messages.get("common.basedon.nativesize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.protectedsize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.storedsize"));
        clientCalcCombo.addItem(Messages.get("common.basedon.nativesize"));

        this.api = api;

        // Start values that the branches below either replace with the record's values or reset to
        // 0.
        customerQuotaField.setValue(500L, 2);
        clientQuotaField.setValue(100L, 2);
        // The record is dereferenced right after this, so this constructor needs a non-null
        // settings.
        this.settings = settings;

        // Customer quota field
        boolean b = this.settings.customerQuota > 0;

        // Only a positive customerQuota loads the rest of the customer values; with quota 0 or
        // less, the stop, email and warning controls keep the initComponents defaults (stop 10,
        // levels 75, 85, 95, boxes unchecked). Example: customerQuota 200 with customerUnit 3
        // shows 200 in unit 3 and fills every customer control from the record.
        if (b) {
            customerQuotaField.setValue(this.settings.customerQuota,
                    this.settings.customerUnit);
            // A calculation code outside 0 to 2 selects nothing here, so the combo stays on its
            // first item, and a later OK then saves code 0.
            if (this.settings.customerCalc == 0) {
                customerCalcCombo.setSelectedIndex(0);
            } else if (this.settings.customerCalc == 1) {
                customerCalcCombo.setSelectedIndex(1);
            } else if (this.settings.customerCalc == 2) {
                customerCalcCombo.setSelectedIndex(2);
            }
            // The int level is widened to double because the field's setValue takes a double.
            customerStopField.setValue((double)this.settings.customerStopLevel);
            // Customer bits in flags: 4 for send email, then 8, 0x10 and 0x20 for warnings 1 to 3.
            // Example: flags 0x0C checks send email and warning 1 only.
            customerSendEmail.setSelected(
                    (this.settings.flags & 4L) != 0);
            customerWarn1.setSelected(
                    (this.settings.flags & 8L) != 0);
            customerWarn2.setSelected(
                    (this.settings.flags & 0x10L) != 0);
            customerWarn3.setSelected(
                    (this.settings.flags & 0x20L) != 0);
            // Levels load even if the matching warning bit is clear; updateCustomerWarnings below
            // decides whether they are editable.
            customerLevel1Field.setValue((double)this.settings.customerLevel1);
            customerLevel2Field.setValue((double)this.settings.customerLevel2);
            customerLevel3Field.setValue((double)this.settings.customerLevel3);
        } else {
            // Resets the value to 0 in unit 2 after the 500 start value.
            customerQuotaField.setValue(0L, 2);
        }
        // These controls only make sense with a quota, so they follow b; the warning rows are
        // handled separately by updateCustomerWarnings from the send-email state.
        this.customerCalcLabel.setEnabled(b);
        this.customerCalcCombo.setEnabled(b);
        this.customerOverLabel.setEnabled(b);
        this.customerStopField.setEnabled(b);
        this.customerStopLabel.setEnabled(b);
        this.customerSendEmail.setEnabled(b);

        // Runs while initializing is true, so it only sets enabled states. Example with flags
        // 0x0C: warnings 1 to 3 become enabled, warning 1 stays checked with level 1 editable, and
        // levels 2 and 3 stay disabled because their boxes are unchecked.
        updateCustomerWarnings();

        // Client quota field
        b = this.settings.clientQuota > 0;
        // Same loading rule as the customer side, keyed on clientQuota and using the client bits
        // 0x80 for email and 0x200, 0x400, 0x800 for the three warnings.
        if (b) {
            clientQuotaField.setValue(this.settings.clientQuota,
                    this.settings.clientUnit);
            // Unmatched client codes also leave the combo on its first item.
            if (this.settings.clientCalc == 0) {
                clientCalcCombo.setSelectedIndex(0);
            } else if (this.settings.clientCalc == 1) {
                clientCalcCombo.setSelectedIndex(1);
            } else if (this.settings.clientCalc == 2) {
                clientCalcCombo.setSelectedIndex(2);
            }
            clientStopField.setValue((double)this.settings.clientStopLevel);
            clientSendEmail.setSelected(
                    (this.settings.flags & 0x80L) != 0);
            clientWarn1.setSelected(
                    (this.settings.flags & 0x200L) != 0);
            clientWarn2.setSelected(
                    (this.settings.flags & 0x400L) != 0);
            clientWarn3.setSelected(
                    (this.settings.flags & 0x800L) != 0);
            clientLevel1Field.setValue((double)this.settings.clientLevel1);
            clientLevel2Field.setValue((double)this.settings.clientLevel2);
            clientLevel3Field.setValue((double)this.settings.clientLevel3);
        } else {
            // With no client quota the field shows 0 in unit 2 and the other client controls keep
            // their initComponents defaults.
            clientQuotaField.setValue(0L, 2);
        }
        // Enables the client method, stop and email controls only when a client quota was loaded.
        this.clientCalcLabel.setEnabled(b);
        this.clientCalcCombo.setEnabled(b);
        this.clientOverLabel.setEnabled(b);
        this.clientStopField.setEnabled(b);
        this.clientStopLabel.setEnabled(b);
        this.clientSendEmail.setEnabled(b);
        // Still inside the initializing window, so loaded client warning selections survive.
        updateClientWarnings();

        // Registered after loading, so none of the setValue calls above can reach this listener.
        this.customerQuotaField.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                // Unit index 0 means no customer quota; any other unit turns the quota controls
                // on.
                boolean quotaFlag =
                        customerQuotaField.unitCombo.getSelectedIndex() != 0;
                customerCalcLabel.setEnabled(quotaFlag);
                customerCalcCombo.setEnabled(quotaFlag);
                customerStopLabel.setEnabled(quotaFlag);
                customerOverLabel.setEnabled(quotaFlag);
                customerStopField.setEnabled(quotaFlag);
                customerSendEmail.setEnabled(quotaFlag);
                // Selecting a unit also checks send email, and because initializing is false by
                // the time this runs, updateCustomerWarnings then checks all three warnings;
                // choosing index 0 clears them all.
                customerSendEmail.setSelected(quotaFlag);
                if (quotaFlag == false) {
                    // The 500 then 0 pair leaves the value at 0 in unit 2; the stop and level
                    // fields return to their initComponents defaults so a later re-enable starts
                    // from 10, 75, 85 and 95.
                    customerQuotaField.setValue(500L, 2);
                    customerQuotaField.setValue(0L, 2);
                    customerStopField.setValue(10.0);
                    customerLevel1Field.setValue(75.0);
                    customerLevel2Field.setValue(85.0);
                    customerLevel3Field.setValue(95.0);
                }
                // Re-derives the warning rows from the send-email state just set.
                updateCustomerWarnings();
            }
        });

        // Client twin of the listener above, with the same unit index 0 rule and the same reset
        // values.
        this.clientQuotaField.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                boolean quotaFlag =
                        clientQuotaField.unitCombo.getSelectedIndex() != 0;
                clientCalcLabel.setEnabled(quotaFlag);
                clientCalcCombo.setEnabled(quotaFlag);
                clientStopLabel.setEnabled(quotaFlag);
                clientOverLabel.setEnabled(quotaFlag);
                clientStopField.setEnabled(quotaFlag);
                clientSendEmail.setEnabled(quotaFlag);
                clientSendEmail.setSelected(quotaFlag);
                if (quotaFlag == false) {
                    // The 100 then 0 pair leaves the client value at 0 in unit 2.
                    clientQuotaField.setValue(100L, 2);
                    clientQuotaField.setValue(0L, 2);
                    clientStopField.setValue(10.0);
                    clientLevel1Field.setValue(75.0);
                    clientLevel2Field.setValue(85.0);
                    clientLevel3Field.setValue(95.0);
                }
                updateClientWarnings();
            }
        });

        // Must be the last loading step: from here on, toggling send email drives the warning
        // checkboxes' selection as well as their enabled state.
        this.initializing = false;

        SwingUtils.equalizeButtonWidths(new javax.swing.JButton[]{cancelButton,
            okButton});

    }

    /**
     * Creates every control, places each panel in a GridBagLayout, wires action listeners to the
     * handlers below and packs the dialog; both constructors call it before touching any control.
     * Customer and client panels share one row plan: 0 quota, 1 method, 2 stop level, 3 send
     * email, 4 to 6 warnings with level and label, 7 the reserved checkbox under the stop-backup
     * label.
     */
    private void initComponents() {
        outerPanel = new JPanel();
        customerPanel = new JPanel();
        customerQuotaLabel = new JLabel();
        customerQuotaField = new SizeQuotaField();
        customerCalcLabel = new JLabel();
        customerCalcCombo = new JComboBox<>();
        customerStopLabel = new JLabel();
        customerStopField = new NumericField();
        customerOverLabel = new JLabel();
        customerSendEmail = new JCheckBox();
        customerWarn1 = new JCheckBox();
        customerWarn2 = new JCheckBox();
        customerWarn3 = new JCheckBox();
        customerBackupLabel = new JLabel();
        customerLevel1Field = new NumericField();
        customerLevel2Field = new NumericField();
        customerLevel3Field = new NumericField();
        customerOfQuotaLabel1 = new JLabel();
        customerOfQuotaLabel2 = new JLabel();
        customerOfQuotaLabel3 = new JLabel();
        customerReserved = new JCheckBox();
        clientPanel = new JPanel();
        clientQuotaLabel = new JLabel();
        clientQuotaField = new SizeQuotaField();
        clientCalcLabel = new JLabel();
        clientCalcCombo = new JComboBox<>();
        clientStopLabel = new JLabel();
        clientStopField = new NumericField();
        clientOverLabel = new JLabel();
        clientSendEmail = new JCheckBox();
        clientWarn1 = new JCheckBox();
        clientWarn2 = new JCheckBox();
        clientWarn3 = new JCheckBox();
        clientBackupLabel = new JLabel();
        clientLevel1Field = new NumericField();
        clientLevel2Field = new NumericField();
        clientLevel3Field = new NumericField();
        clientOfQuotaLabel1 = new JLabel();
        clientOfQuotaLabel2 = new JLabel();
        clientOfQuotaLabel3 = new JLabel();
        clientReserved = new JCheckBox();
        buttonPanel = new JPanel();
        okButton = new IconButton();
        cancelButton = new IconButton();

        // Fixed size; pack at the end computes it from the preferred sizes set below.
        setTitle(Messages.get("setdefaultsquota.title"));
        setResizable(false);
        // Closing through the window frame goes to closeDialog, which, like Cancel, leaves result
        // at 0.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setLayout(new GridBagLayout());

        // The minimum size keeps the panel from shrinking below 410 by 215.
        customerPanel.setBorder(BorderFactory.createTitledBorder(Messages.get(
                "setdefaultsquota.customerstoragequota")));
        customerPanel.setMinimumSize(new Dimension(410, 215));
        customerPanel.setLayout(new GridBagLayout());

        // Row 0: label in column 0, quota field spanning columns 1 and 2.
        customerQuotaLabel.setLabelFor(customerQuotaField);
        customerQuotaLabel.setText(Messages.get(
                "setdefaultsquota.customer.quota"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        customerPanel.add(customerQuotaLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        customerPanel.add(customerQuotaField, gridBagConstraints);

        // Row 1: method label and combo, the combo again spanning two columns.
        customerCalcLabel.setLabelFor(customerCalcCombo);
        customerCalcLabel.setText(Messages.get(
                "setdefaultsquota.customer.calculationmethod"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        customerPanel.add(customerCalcLabel, gridBagConstraints);

        // Equal minimum and preferred size keep the combo at a fixed 180 by 21.
        customerCalcCombo.setMinimumSize(new Dimension(180, 21));
        customerCalcCombo.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        customerPanel.add(customerCalcCombo, gridBagConstraints);

        // Row 2: stop label, the stop value in column 1 and the over-quota label in column 2.
        customerStopLabel.setLabelFor(customerStopField);
        customerStopLabel.setText(Messages.get(
                "setdefaultsquota.customer.stoplevel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        customerPanel.add(customerStopLabel, gridBagConstraints);

        // Default 10 with three decimals; this is also the value the quota listener restores when
        // the quota is removed.
        customerStopField.setMinimumSize(new Dimension(50, 18));
        customerStopField.setPreferredSize(new Dimension(50, 18));
        customerStopField.setValue(10.0);
        customerStopField.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        customerPanel.add(customerStopField, gridBagConstraints);

        customerOverLabel.setText(Messages.get("common.overthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        customerPanel.add(customerOverLabel, gridBagConstraints);

        // Row 3: the send-email checkbox spans all three columns; clicking it runs
        // updateCustomerWarnings.
        customerSendEmail.setText(Messages.get(
                "setdefaultsquota.customer.sendemail"));
        customerSendEmail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                customerSendEmailActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        customerPanel.add(customerSendEmail, gridBagConstraints);

        // Rows 4 to 6 hold the warning checkboxes, indented by 20 under send email; each click
        // enables or disables only its own level row.
        customerWarn1.setText(Messages.get("setdefaultsquota.customer.warning1"));
        customerWarn1.setMargin(new Insets(0, 2, 0, 2));
        customerWarn1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                customerWarn1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        customerPanel.add(customerWarn1, gridBagConstraints);

        customerWarn2.setText(Messages.get("setdefaultsquota.customer.warning2"));
        customerWarn2.setMargin(new Insets(0, 2, 0, 2));
        customerWarn2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                customerWarn2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        customerPanel.add(customerWarn2, gridBagConstraints);

        customerWarn3.setText(Messages.get("setdefaultsquota.customer.warning3"));
        customerWarn3.setMargin(new Insets(0, 2, 0, 2));
        customerWarn3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                customerWarn3ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        customerPanel.add(customerWarn3, gridBagConstraints);

        // Row 7 shares cell (0,7) with customerReserved; the left inset of 38 against the
        // checkbox's 20 places the label text just right of that checkbox.
        customerBackupLabel.setText(Messages.get("common.stopbackuplevel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 38, 0, 0);
        customerPanel.add(customerBackupLabel, gridBagConstraints);

        // Levels are percentages capped at 100; the defaults 75, 85 and 95 match what the quota
        // listener restores.
        customerLevel1Field.setMaximum(100.0);
        customerLevel1Field.setMinimumSize(new Dimension(50, 18));
        customerLevel1Field.setPreferredSize(new Dimension(50, 18));
        customerLevel1Field.setValue(75.0);
        customerLevel1Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        customerPanel.add(customerLevel1Field, gridBagConstraints);

        customerLevel2Field.setMaximum(100.0);
        customerLevel2Field.setMinimumSize(new Dimension(50, 18));
        customerLevel2Field.setPreferredSize(new Dimension(50, 18));
        customerLevel2Field.setValue(85.0);
        customerLevel2Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        customerPanel.add(customerLevel2Field, gridBagConstraints);

        customerLevel3Field.setMaximum(100.0);
        customerLevel3Field.setMinimumSize(new Dimension(50, 18));
        customerLevel3Field.setPreferredSize(new Dimension(50, 18));
        customerLevel3Field.setValue(95.0);
        customerLevel3Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        customerPanel.add(customerLevel3Field, gridBagConstraints);

        // Only the first of these labels carries weightx, which lets column 2 take any extra panel
        // width.
        customerOfQuotaLabel1.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        customerPanel.add(customerOfQuotaLabel1, gridBagConstraints);

        customerOfQuotaLabel2.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        customerPanel.add(customerOfQuotaLabel2, gridBagConstraints);

        customerOfQuotaLabel3.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        customerPanel.add(customerOfQuotaLabel3, gridBagConstraints);

        // Disabled so the user cannot toggle it; its state comes only from updateCustomerWarnings.
        customerReserved.setEnabled(false);
        customerReserved.setMargin(new Insets(0, 2, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        customerPanel.add(customerReserved, gridBagConstraints);

        // Customer panel sits in row 0 of the outer panel, filling horizontally.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        outerPanel.add(customerPanel, gridBagConstraints);

        // Client panel repeats the customer layout with client controls; only it sets keyboard
        // mnemonics on its labels.
        clientPanel.setBorder(BorderFactory.createTitledBorder(Messages.get(
                "setdefaultsquota.defaultclientquota")));
        clientPanel.setMinimumSize(new Dimension(410, 215));
        clientPanel.setLayout(new GridBagLayout());

        // Together with setLabelFor, the mnemonic moves focus to the client quota field.
        clientQuotaLabel.setDisplayedMnemonic('u');
        clientQuotaLabel.setLabelFor(clientQuotaField);
        clientQuotaLabel.setText(Messages.get("setdefaultsquota.client.quota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        clientPanel.add(clientQuotaLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Unlike the customer quota field, this one carries weightx.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        clientPanel.add(clientQuotaField, gridBagConstraints);

        // The mnemonic moves focus to the client method combo.
        clientCalcLabel.setDisplayedMnemonic('M');
        clientCalcLabel.setLabelFor(clientCalcCombo);
        clientCalcLabel.setText(Messages.get(
                "setdefaultsquota.client.calculationmethod"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientPanel.add(clientCalcLabel, gridBagConstraints);

        clientCalcCombo.setMinimumSize(new Dimension(180, 21));
        clientCalcCombo.setPreferredSize(new Dimension(180, 21));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        clientPanel.add(clientCalcCombo, gridBagConstraints);

        clientStopLabel.setLabelFor(clientStopField);
        clientStopLabel.setText(Messages.get(
                "setdefaultsquota.client.stoplevel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        clientPanel.add(clientStopLabel, gridBagConstraints);

        // Sized 60 by 21 with no minimum size, unlike the customer stop field's 50 by 18.
        clientStopField.setPreferredSize(new Dimension(60, 21));
        clientStopField.setValue(10.0);
        clientStopField.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        clientPanel.add(clientStopField, gridBagConstraints);

        clientOverLabel.setText(Messages.get("common.overthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        clientPanel.add(clientOverLabel, gridBagConstraints);

        // Clicking runs updateClientWarnings, which after construction also sets all three client
        // warnings to match.
        clientSendEmail.setText(Messages.get(
                "setdefaultsquota.client.sendemail"));
        clientSendEmail.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clientSendEmailActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        clientPanel.add(clientSendEmail, gridBagConstraints);

        // Client warning rows 4 to 6 mirror the customer ones, each click calling only its own
        // level update.
        clientWarn1.setText(Messages.get("setdefaultsquota.client.warning1"));
        clientWarn1.setMargin(new Insets(0, 2, 0, 2));
        clientWarn1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clientWarn1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        clientPanel.add(clientWarn1, gridBagConstraints);

        clientWarn2.setText(Messages.get("setdefaultsquota.client.warning2"));
        clientWarn2.setMargin(new Insets(0, 2, 0, 2));
        clientWarn2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clientWarn2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        clientPanel.add(clientWarn2, gridBagConstraints);

        clientWarn3.setText(Messages.get("setdefaultsquota.client.warning3"));
        clientWarn3.setMargin(new Insets(0, 2, 0, 2));
        clientWarn3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clientWarn3ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        clientPanel.add(clientWarn3, gridBagConstraints);

        // The client backup label overlaps clientReserved in cell (0,7) with the same insets as
        // the customer side.
        clientBackupLabel.setText(Messages.get("common.stopbackuplevel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 38, 0, 0);
        clientPanel.add(clientBackupLabel, gridBagConstraints);

        // Same 100 cap and 75, 85, 95 defaults as the customer levels.
        clientLevel1Field.setMaximum(100.0);
        clientLevel1Field.setMinimumSize(new Dimension(50, 18));
        clientLevel1Field.setPreferredSize(new Dimension(50, 18));
        clientLevel1Field.setValue(75.0);
        clientLevel1Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        clientPanel.add(clientLevel1Field, gridBagConstraints);

        clientLevel2Field.setMaximum(100.0);
        clientLevel2Field.setMinimumSize(new Dimension(50, 18));
        clientLevel2Field.setPreferredSize(new Dimension(50, 18));
        clientLevel2Field.setValue(85.0);
        clientLevel2Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        clientPanel.add(clientLevel2Field, gridBagConstraints);

        clientLevel3Field.setMaximum(100.0);
        clientLevel3Field.setMinimumSize(new Dimension(50, 18));
        clientLevel3Field.setPreferredSize(new Dimension(50, 18));
        clientLevel3Field.setValue(95.0);
        clientLevel3Field.setDecimals(3);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        clientPanel.add(clientLevel3Field, gridBagConstraints);

        clientOfQuotaLabel1.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        clientPanel.add(clientOfQuotaLabel1, gridBagConstraints);

        clientOfQuotaLabel2.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        clientPanel.add(clientOfQuotaLabel2, gridBagConstraints);

        clientOfQuotaLabel3.setText(Messages.get("common.ofthequota"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        clientPanel.add(clientOfQuotaLabel3, gridBagConstraints);

        // Client counterpart of customerReserved, driven only by updateClientWarnings.
        clientReserved.setEnabled(false);
        clientReserved.setMargin(new Insets(0, 2, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        clientPanel.add(clientReserved, gridBagConstraints);

        // Client panel goes in row 1 of the outer panel, below the customer panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        outerPanel.add(clientPanel, gridBagConstraints);

        // Outer panel takes the first row of the content pane; the button panel is added in row 1
        // below it.
        getContentPane().add(outerPanel, new GridBagConstraints());

        buttonPanel.setLayout(new GridBagLayout());

        // OK runs validation and writes back; see okButtonActionPerformed.
        okButton.setIcon(Icons.OK);
        okButton.setText(Messages.get("button.ok"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 5, 20);
        buttonPanel.add(okButton, gridBagConstraints);

        // Cancel only hides and disposes, leaving the record untouched and result at 0.
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.get("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(3, 3, 5, 3);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // Sizes the window to its preferred layout; with setResizable(false) this stays the final
        // size.
        pack();
    }

    /**
     * Called from the client send-email checkbox, the client quota listener and the constructor.
     * Once initializing is false it forces the three warning checkboxes to match send email; in
     * every case it enables the warnings and the backup label only while send email is on, mirrors
     * it into clientReserved, then refreshes each level row. Example: unchecking send email after
     * load clears and disables all three warnings, which in turn disables all three level fields.
     */
    void updateClientWarnings() {
        boolean b = this.clientSendEmail.isSelected();
        if (this.initializing == false) {
            this.clientWarn1.setSelected(b);
            this.clientWarn2.setSelected(b);
            this.clientWarn3.setSelected(b);
        }
        this.clientReserved.setSelected(b);
        this.clientBackupLabel.setEnabled(b);
        this.clientWarn1.setEnabled(b);
        this.clientWarn2.setEnabled(b);
        this.clientWarn3.setEnabled(b);
        // Must follow the selection changes above, since each level row reads its warning
        // checkbox's current state.
        updateClientLevel1();
        updateClientLevel2();
        updateClientLevel3();
    }

    /**
     * Reads only whether warning 1 is selected, not whether that checkbox is enabled; the label
     * and field always switch together.
     */
    void updateClientLevel1() {
        this.clientLevel1Field.setEnabled(this.clientWarn1.isSelected());
        this.clientOfQuotaLabel1.setEnabled(this.clientWarn1.isSelected());
    }

    /**
     * Same rule for warning 2.
     */
    void updateClientLevel2() {
        this.clientLevel2Field.setEnabled(this.clientWarn2.isSelected());
        this.clientOfQuotaLabel2.setEnabled(this.clientWarn2.isSelected());
    }

    /**
     * Same rule for warning 3.
     */
    void updateClientLevel3() {
        this.clientLevel3Field.setEnabled(this.clientWarn3.isSelected());
        this.clientOfQuotaLabel3.setEnabled(this.clientWarn3.isSelected());
    }

    /**
     * Customer level rows follow the same rule, each reading only its own warning checkbox's
     * selection.
     */
    void updateCustomerLevel3() {
        this.customerLevel3Field.setEnabled(this.customerWarn3.isSelected());
        this.customerOfQuotaLabel3.setEnabled(this.customerWarn3.isSelected());
    }

    void updateCustomerLevel2() {
        this.customerLevel2Field.setEnabled(this.customerWarn2.isSelected());
        this.customerOfQuotaLabel2.setEnabled(this.customerWarn2.isSelected());
    }

    void updateCustomerLevel1() {
        this.customerLevel1Field.setEnabled(this.customerWarn1.isSelected());
        this.customerOfQuotaLabel1.setEnabled(this.customerWarn1.isSelected());
    }

    /**
     * Customer twin of updateClientWarnings, called from customerSendEmail, the customer quota
     * listener and the constructor; the same initializing guard decides whether warning selections
     * are forced to the send-email state.
     */
    void updateCustomerWarnings() {
        boolean b = this.customerSendEmail.isSelected();
        if (this.initializing == false) {
            this.customerWarn1.setSelected(b);
            this.customerWarn2.setSelected(b);
            this.customerWarn3.setSelected(b);
        }
        this.customerReserved.setSelected(b);
        this.customerBackupLabel.setEnabled(b);
        this.customerWarn1.setEnabled(b);
        this.customerWarn2.setEnabled(b);
        this.customerWarn3.setEnabled(b);
        updateCustomerLevel1();
        updateCustomerLevel2();
        updateCustomerLevel3();
    }

    /**
     * A click on send email re-derives the whole customer warning block.
     */
    private void customerSendEmailActionPerformed(ActionEvent evt) {
        updateCustomerWarnings();
    }

    private void clientSendEmailActionPerformed(ActionEvent evt) {
        updateClientWarnings();
    }

    /**
     * Same ending as Cancel: hidden and disposed with result left at 0.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Each warning click refreshes only its own level row; the other rows and send email are
     * untouched.
     */
    private void customerWarn1ActionPerformed(ActionEvent evt) {
        updateCustomerLevel1();
    }

    private void customerWarn2ActionPerformed(ActionEvent evt) {
        updateCustomerLevel2();
    }

    private void customerWarn3ActionPerformed(ActionEvent evt) {
        updateCustomerLevel3();
    }

    /**
     * Client warning clicks likewise touch only their own level row.
     */
    private void clientWarn1ActionPerformed(ActionEvent evt) {
        updateClientLevel1();
    }

    private void clientWarn2ActionPerformed(ActionEvent evt) {
        updateClientLevel2();
    }

    private void clientWarn3ActionPerformed(ActionEvent evt) {
        updateClientLevel3();
    }

    /**
     * Writes every control back into the record in a fixed order: customer values, then client
     * values, then the native-size check. Flag bits are set or cleared one at a time, so bits this
     * dialog does not handle keep their previous value. Example: flags 0x10C with every email and
     * warning box unchecked ends as 0x100.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // Nothing is written and the dialog stays open unless validateFields accepts the fields.
        if (SwingUtils.validateFields(this)) {
            // Reached only after the no-argument constructor; the new record starts with id 0.
            if (this.settings == null) {
                this.settings = new QuotaSettings();
                this.settings.id = 0L;
            }

            // Customer quota
            this.settings.customerQuota = this.customerQuotaField.getValue();
            // The unit is saved even when the quota value is 0.
            this.settings.customerUnit = this.customerQuotaField.getUnit();
            // Code 0 is the fallback whenever there is no positive quota or the combo index is
            // outside 0 to 2.
            this.settings.customerCalc = 0L;
            // Example: value 0 with native size selected still saves code 0, so a removed quota
            // never carries a calculation method.
            if (this.customerQuotaField.getValue() > 0L) {
                switch (this.customerCalcCombo.getSelectedIndex()) {
                    case 0:
                        this.settings.customerCalc = 0L;
                        break;
                    case 1:
                        this.settings.customerCalc = 1L;
                        break;
                    case 2:
                        this.settings.customerCalc = 2L;
                        break;
                    default:
                        break;
                }
            }
            // The stop level is stored as an int whether or not a quota is set.
            this.settings.customerStopLevel =
                    (int) this.customerStopField.model.getValue();
            // Bit 4 is set or cleared to match the checkbox, leaving the other bits as they were.
            if (this.customerSendEmail.isSelected()) {
                this.settings.flags = this.settings.flags | 4L;
            } else {
                this.settings.flags = this.settings.flags & ~4L;
            }
            // All three levels are saved even when their warning boxes are unchecked, so the
            // record keeps the last shown levels.
            this.settings.customerLevel1 =
                    (int) this.customerLevel1Field.model.getValue();
            this.settings.customerLevel2 =
                    (int) this.customerLevel2Field.model.getValue();
            this.settings.customerLevel3 =
                    (int) this.customerLevel3Field.model.getValue();
            // Warnings 1 to 3 map to bits 8, 0x10 and 0x20, matching what the constructor reads.
            if (this.customerWarn1.isSelected()) {
                this.settings.flags = this.settings.flags | 8L;
            } else {
                this.settings.flags = this.settings.flags & ~8L;
            }
            if (this.customerWarn2.isSelected()) {
                this.settings.flags = this.settings.flags | 0x10L;
            } else {
                this.settings.flags = this.settings.flags & ~0x10L;
            }
            if (this.customerWarn3.isSelected()) {
                this.settings.flags = this.settings.flags | 0x20L;
            } else {
                this.settings.flags = this.settings.flags & ~0x20L;
            }

            // Client quota
            this.settings.clientQuota = this.clientQuotaField.getValue();
            // Client values follow the same rules as the customer values above.
            this.settings.clientUnit = this.clientQuotaField.getUnit();
            this.settings.clientCalc = 0L;
            // A client quota of 0 forces code 0 here too.
            if (this.clientQuotaField.getValue() > 0L) {
                switch (this.clientCalcCombo.getSelectedIndex()) {
                    case 0:
                        this.settings.clientCalc = 0L;
                        break;
                    case 1:
                        this.settings.clientCalc = 1L;
                        break;
                    case 2:
                        this.settings.clientCalc = 2L;
                        break;
                    default:
                        break;
                }
            }
            this.settings.clientStopLevel =
                    (int) this.clientStopField.model.getValue();
            // Client email is bit 0x80.
            if (this.clientSendEmail.isSelected()) {
                this.settings.flags = this.settings.flags | 0x80L;
            } else {
                this.settings.flags = this.settings.flags & ~0x80L;
            }
            this.settings.clientLevel1 =
                    (int) this.clientLevel1Field.model.getValue();
            this.settings.clientLevel2 =
                    (int) this.clientLevel2Field.model.getValue();
            this.settings.clientLevel3 =
                    (int) this.clientLevel3Field.model.getValue();
            // Client warnings 1 to 3 map to bits 0x200, 0x400 and 0x800.
            if (this.clientWarn1.isSelected()) {
                this.settings.flags = this.settings.flags | 0x200L;
            } else {
                this.settings.flags = this.settings.flags & ~0x200L;
            }
            if (this.clientWarn2.isSelected()) {
                this.settings.flags = this.settings.flags | 0x400L;
            } else {
                this.settings.flags = this.settings.flags & ~0x400L;
            }
            if (this.clientWarn3.isSelected()) {
                this.settings.flags = this.settings.flags | 0x800L;
            } else {
                this.settings.flags = this.settings.flags & ~0x800L;
            }

            // Native size calculation needs server support
            if ((this.customerQuotaField.getValue() > 0L
                    && this.settings.customerCalc == 2L
                    || this.clientQuotaField.getValue() > 0L
                    && this.settings.clientCalc == 2L)
                    && !NativeSizeSupport.isEnabled(this.api)) {
                // Shown when a positive quota on either side uses code 2 while NativeSizeSupport
                // reports it disabled; it only warns, and the save goes on. Example: customer
                // quota 0 with native size and client quota 50 with stored size shows nothing,
                // because the customer code was already reset to 0 above.
                MessageBox.show(this, Messages.get("nativesize.not.enabled"), JOptionPane.WARNING_MESSAGE);
            }
            // Set before disposing so a caller reading result after the modal dialog returns sees
            // 1.
            this.result = 1;
            setVisible(false);
            dispose();
        }
    }

    /**
     * Discards edits: the controls are dropped without touching the record, and result stays 0.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
}
