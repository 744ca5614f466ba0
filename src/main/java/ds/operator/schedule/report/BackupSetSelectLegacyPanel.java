/*
 * Lets the user choose the targets of a backup set report (all customers, chosen account numbers
 * or chosen client numbers) and writes that choice into the shared ReportOptions and
 * ReportSelection. The constructor builds the layout, then restores the mode and a comma-joined
 * target text from options.targetType and selection.items. The radio handlers switch mode and,
 * only when the mode really changes, clear selection.items and the text; selectedMode remembers
 * the current mode so they can tell. The browse button opens a picker that refills
 * selection.items, so by the time save() runs the list is already filled, and save only checks the
 * text and sets targetType to 0, 1 or 2.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 *  バックアップセットレポートの対象を選択するパネル
 */
public final class BackupSetSelectLegacyPanel
    extends ReportPanel {

    // レポートのオプション
    private ReportOptions options;

    /**
     * Server context, passed on to the picker dialogs and not used otherwise here.
     */
    ApiClient context;

    /**
     * Target list shared with the caller; the radio handlers and the browse step edit its items in
     * place, so the caller sees those edits even when save is never called or returns false.
     */
    ReportSelection selection;

    // 対象の選択方法。択一
    JRadioButton selectedMode = null;

    /**
     * Opens the picker; it is disabled in all-customer mode, and targetLabel.setLabelFor points at
     * it so the label's mnemonic moves focus here.
     */
    JButton browseButton = new JButton();

    private ButtonGroup modeGroup = new ButtonGroup();
    private JPanel spacerPanel = new JPanel();
    private JPanel radioPanel = new JPanel();
    JLabel targetLabel = new JLabel();
    private JRadioButton allCustomerRadio = new JRadioButton();
    JRadioButton dsClientRadio = new JRadioButton();
    JRadioButton customerRadio = new JRadioButton();
    /**
     * Read-only, so its text comes only from the constructor restore or a confirmed browse, and
     * save reads a blank text as nothing chosen.
     */
    JTextField targetField = new JTextField();

    /**
     * コンストラクタ
     * @param context ApiClient
     * @param options ReportOptions
     * @param selection ReportSelection
     */
    public BackupSetSelectLegacyPanel(ApiClient context, ReportOptions options, ReportSelection selection) {
        // Row 0 holds the radio panel across three columns and row 1 holds the label, text field
        // and browse button; the spacer at column 3, row 2 takes all spare weight, so extra space
        // goes to it and the controls stay packed at the top left.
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
            new BackupSetSelectLegacyPanel.browseButton_actionAdapter(this));
        this.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE
            , new Insets(5, 0, 5, 5), 0, 0));

        this.add(spacerPanel, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH
            , new Insets(0, 0, 0, 0), 0, 0));

        radioPanel.setLayout(new GridBagLayout());
        modeGroup.add( allCustomerRadio );
        // Selected by default so the group has a selection before the restore below overrides it.
        allCustomerRadio.setSelected( true );
        allCustomerRadio.setText( Messages.get( "BackupSetReportSelect.radio.allcustomer" ) );
        allCustomerRadio.addActionListener( new BackupSetSelectLegacyPanel.allCustomerRadio_actionAdapter(this) );
        radioPanel.add(allCustomerRadio, new GridBagConstraints(0, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));

        modeGroup.add(customerRadio);
        customerRadio.setText(Messages.get("BackupSetReportSelect.radio.customer"));
        customerRadio.addActionListener(new BackupSetSelectLegacyPanel.customerRadio_actionAdapter(this));
        radioPanel.add(customerRadio, new GridBagConstraints(1, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.NONE
            , new Insets(5, 5, 5, 5), 0, 0));

        modeGroup.add(dsClientRadio);
        dsClientRadio.setText(Messages.get("BackupSetReportSelect.radio.dsclient"));
        dsClientRadio.addActionListener(
            new BackupSetSelectLegacyPanel.dsClientRadio_actionAdapter(this));
        radioPanel.add(dsClientRadio, new GridBagConstraints(2, 0, 1, 1, 1.0, 0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(5, 5, 5, 5), 0, 0));

        this.add(radioPanel, new GridBagConstraints(0, 0, 3, 1, 0, 0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            , new Insets(0, 0, 0, 0), 0, 0));

        // 情報を保存
        this.options = options;
        this.context = context;
        this.selection = selection;

        // targetType 1 restores account-number mode and 2 restores client-number mode; any other
        // value falls to all customers. For example, two items with accountNo "A1" and "B2" give
        // the text "A1,B2". In these two branches the field and button keep their default enabled
        // state.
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
            // selectedMode is still null here, so selectAllCustomers does not return early; it
            // disables the target controls and empties selection.items.
            allCustomerRadio.setSelected(true);
            selectAllCustomers();
        }
    }

    /**
     * Returns false after showing an error when a specific mode is chosen but the field is blank,
     * and options is then left unchanged. The last else covers client mode, because the three
     * radios share one group and exactly one is selected.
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

        return true;
    }

    /**
     * The early return makes repeat clicks on the all-customer radio do nothing. Otherwise it
     * blanks the text, empties selection.items, disables the label, field and button, and then
     * records the mode.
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

    /**
     * 全委託者ラジオボタン押下
     */
    private void allCustomerRadio_actionPerformed(ActionEvent e) {
        selectAllCustomers();
    }

    /**
     * Acts only on a real mode change, so clicking the already chosen radio again keeps its
     * targets. On a change it re-enables the controls, relabels them for account numbers and drops
     * the previous mode's targets, whose numbers are of the other kind.
     */
    private void customerRadio_actionPerformed(ActionEvent e) {
        // 選択を変更したときはクリア
        if( selectedMode != customerRadio ) {
            browseButton.setEnabled(true);
            targetLabel.setEnabled(true);
            targetLabel.setText( Messages.get( "BackupSetReportSelect.accountno" ));
            TextUtil.applyLabelMnemonic( targetLabel );
            targetField.setEnabled(true);
            targetField.setText("");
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
            targetField.setEnabled(true);
            targetField.setText("");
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
        // The ancestor window is cast to OwnerWindow, so the panel has to sit inside such a window
        // when the button is pressed.
        OwnerWindow owner = (OwnerWindow) SwingUtilities.getWindowAncestor(this);
        ReportSelectDialog dialog;
        // Client mode uses ClientSelectDialog2 and account mode uses ClientSelectDialog;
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
        // Preloads the dialog with the numbers already held, of the kind matching the current
        // mode.
        for (int i = 0; i < selection.items.size(); i++) {
            if (dsClientRadio.isSelected()) {
                currentValues.add(selection.itemAt(i).clientNo);
            } else if (customerRadio.isSelected()) {
                currentValues.add(selection.itemAt(i).accountNo);
            }
        }
        dialog.setInitialValues(currentValues);
        dialog.setLocationRelativeTo((java.awt.Window) owner);
        // The dialog is registered with the owner only while show runs, and its result is read
        // after show returns.
        owner.registerDialog(dialog);
        dialog.show();
        owner.unregisterDialog(dialog);

        // Only a result of 1 replaces the targets; any other result leaves selection.items and the
        // text as they were. Each picked AccountItem becomes a new ReportTarget stamped with the
        // selection's reportId and holding only the number for the current mode. For example,
        // picks with clientNo "C1" and "C2" give two targets and the text "C1,C2".
        if (dialog.getResult() == 1) {
            // Clearing first makes the pick replace the earlier list rather than merge with it; a
            // confirmed empty pick leaves no targets and a blank field, which save then rejects.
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
        BackupSetSelectLegacyPanel adaptee;

        /**
         * コンストラクタ
         * @param adaptee パネル
         */
        public browseButton_actionAdapter(BackupSetSelectLegacyPanel adaptee) {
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
     * class is allowed to call.
     */
    static class customerRadio_actionAdapter
        implements java.awt.event.ActionListener {

        /** パネルへの参照  */
        BackupSetSelectLegacyPanel adaptee;

        customerRadio_actionAdapter( BackupSetSelectLegacyPanel adaptee ) {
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
        BackupSetSelectLegacyPanel adaptee;

        allCustomerRadio_actionAdapter(BackupSetSelectLegacyPanel adaptee) {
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
        BackupSetSelectLegacyPanel adaptee;

        dsClientRadio_actionAdapter(BackupSetSelectLegacyPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.dsClientRadio_actionPerformed(e);
        }
    }
}
