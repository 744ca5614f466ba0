/*
 * Lets the user choose the targets of a backup set report (all customers, chosen account numbers
 * or chosen client numbers) and one report period, and writes both into the shared ReportOptions
 * and ReportSelection. The constructor builds the layout, restores the mode and a comma-joined
 * target text from options.targetType and selection.items, then fills the period combo and picks
 * its entry from the bits set in options.periodFlags. The radio handlers use selectedMode to clear
 * targets only on a real mode change, and the browse button's picker refills selection.items
 * directly. save() validates the target text, sets targetType to 0, 1 or 2, and replaces
 * periodFlags with the single bit of the chosen period.
 */
package ds.operator.schedule.report;

import ds.api.ReportSelection;
import ds.api.AccountItem;
import ds.api.ReportTarget;
import ds.api.ReportOptions;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import app.operator.dialogs.ReportSelectDialog;
import app.operator.dialogs.ClientSelectDialog;
import app.operator.dialogs.ClientSelectDialog2;
import ds.util.ComboItem;
import ds.util.TextUtil;
import ds.util.windows.OwnerWindow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *  バックアップセットレポートの対象と期間を選択するパネル
 */
public final class BackupSetSelectPanel
    extends ReportPanel {

    // レポートのオプション
    private ReportOptions options;

    /**
     * Server context, passed on to the picker dialogs and not used otherwise here.
     */
    ApiClient context;

    /**
     * Target list shared with the caller; the handlers and the browse step edit its items in
     * place, so those edits reach the caller even if save later fails or is never called.
     */
    ReportSelection selection;

    // 対象の選択方法。択一
    JRadioButton selectedMode = null;

    /**
     * Opens the picker; it is disabled in all-customer mode, and targetLabel is set as its label
     * so the mnemonic focuses it.
     */
    JButton browseButton = new JButton();

    private ButtonGroup modeGroup = new ButtonGroup();
    /**
     * Holds ComboItem entries whose values are single period bits; save copies the chosen one into
     * periodFlags.
     */
    private JComboBox periodCombo = new JComboBox();
    private JLabel periodLabel = new JLabel();
    private JPanel spacerPanel = new JPanel();
    private JPanel radioPanel = new JPanel();
    JLabel targetLabel = new JLabel();
    private JRadioButton allCustomerRadio = new JRadioButton();
    JRadioButton dsClientRadio = new JRadioButton();
    JRadioButton customerRadio = new JRadioButton();
    /**
     * Read-only, so its text comes only from the restore or a confirmed browse; save reads a blank
     * text as nothing chosen.
     */
    JTextField targetField = new JTextField();

    /**
     * コンストラクタ
     * @param context ApiClient
     * @param options ReportOptions
     * @param selection ReportSelection
     */
    public BackupSetSelectPanel(ApiClient context, ReportOptions options, ReportSelection selection) {
        // Row 0 holds the radios, row 1 the target label, field and button, and row 2 the period
        // label and combo; the spacer at column 3, row 3 takes all spare weight, so the controls
        // stay packed at the top left.
        this.setLayout( new GridBagLayout() );

        targetLabel.setLabelFor(browseButton);
        targetLabel.setText(Messages.get("BackupSetReportSelect.accountno"));
        this.add(targetLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));

        targetField.setEditable(false);
        targetField.setMinimumSize(new Dimension(110, 21));
        targetField.setPreferredSize(new Dimension(110, 20));
        this.add(targetField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));

        browseButton.setText("...");
        browseButton.setDefaultCapable(false);
        browseButton.setMaximumSize(new Dimension(40, 20));
        browseButton.setMinimumSize(new Dimension(40, 20));
        browseButton.setPreferredSize(new Dimension(40, 20));
        browseButton.addActionListener(
            new BackupSetSelectPanel.browseButton_actionAdapter(this));
        this.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE
            , new Insets(5, 0, 5, 5), 0, 0));

        this.add(spacerPanel, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH
            , new Insets(0, 0, 0, 0), 0, 0));

        radioPanel.setLayout(new GridBagLayout());
        modeGroup.add( allCustomerRadio );
        // Selected by default so the group has a selection before the restore below overrides it.
        allCustomerRadio.setSelected( true );
        allCustomerRadio.setText( Messages.get( "BackupSetReportSelect.radio.allcustomer" ) );
        allCustomerRadio.addActionListener( new BackupSetSelectPanel.allCustomerRadio_actionAdapter(this) );
        radioPanel.add(allCustomerRadio, new GridBagConstraints(0, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));

        modeGroup.add(customerRadio);
        customerRadio.setText(Messages.get("BackupSetReportSelect.radio.customer"));
        customerRadio.addActionListener(new BackupSetSelectPanel.customerRadio_actionAdapter(this));
        radioPanel.add(customerRadio, new GridBagConstraints(1, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));

        modeGroup.add(dsClientRadio);
        dsClientRadio.setText(Messages.get("BackupSetReportSelect.radio.dsclient"));
        dsClientRadio.addActionListener(
            new BackupSetSelectPanel.dsClientRadio_actionAdapter(this));
        radioPanel.add(dsClientRadio, new GridBagConstraints(2, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));

        this.add(radioPanel, new GridBagConstraints(0, 0, 3, 1, 0, 0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(0, 0, 0, 0), 0, 0));

        periodLabel.setLabelFor(periodCombo);
        periodLabel.setText(Messages.get("schedule.report.period"));
        this.add(periodLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));
        // The combo spans columns 1 and 2 so it lines up under both the target field and the
        // browse button.
        this.add(periodCombo, new GridBagConstraints(1, 2, 2, 1, 0, 0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));

        // 情報を保存
        this.options = options;
        this.context = context;
        this.selection = selection;

        // targetType 1 restores account-number mode and 2 restores client-number mode; any other
        // value means all customers. For example, items with accountNo "A1" and "B2" give the text
        // "A1,B2". The field and button keep their default enabled state in these two branches.
        if( options.targetType == 1L ) {
            customerRadio.setSelected( true );
            targetLabel.setText( Messages.get("BackupSetReportSelect.accountno"));
            TextUtil.applyLabelMnemonic( targetLabel );
            selectedMode = customerRadio;
            String targetAccountStr = "";
            for( int i = 0 ; i < selection.items.size() ; i++ ) {
                if( i > 0 ) {
                    targetAccountStr += ",";
                }
                targetAccountStr += selection.itemAt(i).accountNo;
            }
            targetField.setText( targetAccountStr );
        } else if( options.targetType == 2L ) {
            dsClientRadio.setSelected( true );
            targetLabel.setText( Messages.get( "BackupSetReportSelect.clientno" ) );
            TextUtil.applyLabelMnemonic( targetLabel );
            selectedMode = dsClientRadio;
            String targetDSCStr = "";
            for( int i = 0 ; i < selection.items.size() ; i++ ) {
                if( i > 0 ) {
                    targetDSCStr += ",";
                }
                targetDSCStr += selection.itemAt(i).clientNo;
            }
            targetField.setText( targetDSCStr );
        } else {
            // selectedMode is still null, so selectAllCustomers runs in full, disabling the target
            // controls and emptying selection.items.
            allCustomerRadio.setSelected(true);
            selectAllCustomers();
        }

        // Each period item is added and then selected if its bit is set; a later match overrides
        // an earlier one, so periodFlags 12 (4|8) ends on the one-week entry. If no bit matches,
        // the combo keeps the first added entry, which the default model selects on the first add.
        ComboItem item;
        item = new ComboItem( Messages.get( "common.oneday" ), 4L );
        periodCombo.addItem( item );
        if( ( options.periodFlags & 4L ) != 0 ) {
            periodCombo.setSelectedItem( item );
        }

        item = new ComboItem( Messages.get( "common.oneweek" ), 8L );
        periodCombo.addItem( item );
        if( ( options.periodFlags & 8L ) != 0 ) {
            periodCombo.setSelectedItem( item );
        }

        item = new ComboItem( Messages.get( "common.onemonth" ), 16L );
        periodCombo.addItem( item );
        if( ( options.periodFlags & 16L ) != 0 ) {
            periodCombo.setSelectedItem( item );
        }

        item = new ComboItem( Messages.get( "common.current.month" ), 32L );
        periodCombo.addItem( item );
        if( ( options.periodFlags & 32L ) != 0 ) {
            periodCombo.setSelectedItem( item );
        }
    }

    /**
     * Shows an error and returns false, leaving options untouched, when a specific mode has a
     * blank field. Because the three radios share one group, the last else means client mode.
     */
    @Override
    public final boolean save() {
        // 対象の保存
        if( allCustomerRadio.isSelected() ) {
            // 全委託者が選択されていれば値をクリア
            options.targetType = 0;
            // An all-customer report keeps no per-target entries.
            selection.items.clear();
        } else if( customerRadio.isSelected() ) {
            if( targetField.getText().trim().length() > 0 ) {
                options.targetType = 1L;
            } else {
                MessageDialogs.showMessage( this
                    , Messages.get( "common.enter.accountno" )
                    , JOptionPane.ERROR_MESSAGE );
                return false;
            }
        } else {
            if( targetField.getText().trim().length() > 0 ) {
                options.targetType = 2L;
            }else {
                MessageDialogs.showMessage( this
                    , Messages.get("common.enter.clientno")
                    , JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // The period is written only after the target check passes, so a rejected save changes
        // neither field.
        ComboItem item = (ComboItem)periodCombo.getSelectedItem();
        // Zeroing first leaves exactly the chosen bit: a stored 12 with one month chosen becomes
        // 16, not 28.
        options.periodFlags = 0;
        options.periodFlags |= item.value;

        return true;
    }

    /**
     * The early return makes repeat all-customer clicks do nothing; otherwise it blanks the text,
     * empties selection.items, disables the target controls and records the mode.
     */
    final void selectAllCustomers() {
        if( selectedMode == allCustomerRadio ) {
            return;
        }
        targetField.setText("");
        targetField.setEnabled(false);
        selection.items.clear();
        browseButton.setEnabled(false);
        targetLabel.setEnabled(false);
        selectedMode = allCustomerRadio;
    }

    private void allCustomerRadio_actionPerformed(ActionEvent e) {
        selectAllCustomers();
    }

    /**
     * Resets only when the mode really changes, so clicking the chosen radio again keeps its
     * targets. On a change it re-enables the controls, relabels them for account numbers and
     * discards the previous mode's numbers, which are of the other kind.
     */
    private void customerRadio_actionPerformed(ActionEvent e) {
        // 選択を変更したときはクリア
        if( selectedMode != customerRadio ) {
            browseButton.setEnabled(true);
            targetLabel.setEnabled(true);
            targetLabel.setText( Messages.get( "BackupSetReportSelect.accountno" ));
            TextUtil.applyLabelMnemonic( targetLabel );
            targetField.setText("");
            targetField.setEnabled(true);
            selection.items.clear();

            selectedMode = customerRadio;
        }
    }

    /**
     * Client-number counterpart of the account handler, with the same rule of resetting only on a
     * change.
     */
    private void dsClientRadio_actionPerformed(ActionEvent e) {
        // 選択を変更したときはクリア
        if( selectedMode != dsClientRadio) {
            targetField.setText("");
            targetField.setEnabled(true);
            selection.items.clear();

            browseButton.setEnabled(true);
            targetLabel.setEnabled(true);
            targetLabel.setText( Messages.get("BackupSetReportSelect.clientno") );
            TextUtil.applyLabelMnemonic( targetLabel );

            selectedMode = dsClientRadio;
        }
    }

    /**
     * ブラウズボタンクリックイベント
     * @param e ActionEvent
     */
    private void browseButton_actionPerformed(ActionEvent e) {
        // The ancestor window is cast to OwnerWindow, so the panel has to be shown inside such a
        // window.
        OwnerWindow owner = (OwnerWindow) SwingUtilities.getWindowAncestor(this);
        ReportSelectDialog dialog;
        // Client mode opens ClientSelectDialog2 and account mode opens ClientSelectDialog;
        // all-customer mode has nothing to pick, so it returns.
        if (dsClientRadio.isSelected()) {
            dialog = new ClientSelectDialog2(owner, true, context);
        } else {
            if (!customerRadio.isSelected()) {
                return;
            }
            dialog = new ClientSelectDialog(owner, true, context);
        }

        dialog.setMultipleSelection(true);
        // 現在の選択内容をダイアログに渡す
        ArrayList currentValues = new ArrayList();
        // Passes the numbers already held, of the current mode's kind, as the dialog's starting
        // values.
        for (int i = 0; i < selection.items.size(); i++) {
            if (dsClientRadio.isSelected()) {
                currentValues.add(selection.itemAt(i).clientNo);
            } else if (customerRadio.isSelected()) {
                currentValues.add(selection.itemAt(i).accountNo);
            }
        }
        dialog.setInitialValues(currentValues);
        dialog.setLocationRelativeTo((java.awt.Window) owner);
        // The dialog is registered with the owner only around show, and its result is read after
        // show returns.
        owner.registerDialog(dialog);
        dialog.show();
        owner.unregisterDialog(dialog);

        // Only a result of 1 replaces the targets; other results leave the list and the text
        // alone. Each picked AccountItem becomes a ReportTarget carrying the selection's reportId
        // and only the current mode's number; picks with accountNo "A1" and "A2" yield two targets
        // and the text "A1,A2".
        if (dialog.getResult() == 1) {
            // The pick replaces the old list instead of merging with it; a confirmed empty pick
            // leaves a blank field, which save then rejects.
            selection.items.clear();
            ArrayList selectedItems = dialog.getSelectedItems();
            String summary = "";
            for (int i = 0; i < selectedItems.size(); i++) {
                AccountItem account = (AccountItem) selectedItems.get(i);
                ReportTarget target = new ReportTarget();
                target.reportId = selection.reportId;
                if (i > 0) {
                    summary += ",";
                }
                if (dsClientRadio.isSelected()) {
                    summary += account.clientNo;
                    target.clientNo = account.clientNo;
                } else {
                    summary += account.accountNo;
                    target.accountNo = account.accountNo;
                }
                selection.items.add(target);
            }
            targetField.setText(summary);
        }
    }

    // ----------------------------- インナークラス群

        /**
         * ブラウズボタンクリックリスナディスパッチクラス
         */
    static class browseButton_actionAdapter
        implements java.awt.event.ActionListener {

        /** パネルへの参照  */
        BackupSetSelectPanel adaptee;

        /**
         * コンストラクタ
         * @param adaptee パネル
         */
        public browseButton_actionAdapter(BackupSetSelectPanel adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * ブラウズボタンクリックイベント発生メソッド
         * @param e ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.browseButton_actionPerformed(e);
        }
    }

    /**
     * Forwards the account-number radio's action to the panel's private handler, which a nested
     * class may call.
     */
    static class customerRadio_actionAdapter
        implements java.awt.event.ActionListener {

        /** パネルへの参照  */
        BackupSetSelectPanel adaptee;

        customerRadio_actionAdapter( BackupSetSelectPanel adaptee ) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            adaptee.customerRadio_actionPerformed(e);
        }
    }

    /**
     * Forwards the all-customer radio's action in the same way.
     */
    static class allCustomerRadio_actionAdapter
        implements java.awt.event.ActionListener {

        /** パネルへの参照  */
        BackupSetSelectPanel adaptee;

        allCustomerRadio_actionAdapter(BackupSetSelectPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.allCustomerRadio_actionPerformed(e);
        }
    }

    /**
     * Forwards the client-number radio's action in the same way.
     */
    static class dsClientRadio_actionAdapter
        implements java.awt.event.ActionListener {

        /** パネルへの参照  */
        BackupSetSelectPanel adaptee;

        dsClientRadio_actionAdapter(BackupSetSelectPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.dsClientRadio_actionPerformed(e);
        }
    }
}
