/*
 * Lets the user limit a failover-to-capacity report to all customers, chosen customer accounts or
 * chosen clients. The constructor lays out the controls and restores the saved scope from
 * ReportOptions.mode and the targets in ReportSelection. Radio handlers and clearSelection reset
 * the targets when the scope changes, and the browse button fills them from a multi-select dialog.
 * The handlers share lastSelectedRadio to tell a real scope change from a repeated click.
 * validateInput writes only mode back, while the targets list is edited in place throughout.
 */
package ds.operator.schedule.report;

import ds.api.AccountItem;
import ds.api.ReportOptions;
import ds.api.ReportSelection;
import ds.api.ReportTarget;
import ds.api.abstractapi.ApiClient;
import app.operator.dialogs.ReportSelectDialog;
import app.operator.dialogs.ClientSelectDialog;
import app.operator.dialogs.ClientSelectDialog2;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.util.TextUtil;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Title: FailoverToCapacityReportSelectPanel Description: Additional option
 * panels displayed for Failover to Capacity Report
 * 
 */

public final class FailoverToCapacityReportSelectPanel extends ReportPanel
{
	/**
	 * Null until the constructor's mode branch runs; clearSelection sets it to allCustomerRadio,
	 * and the radio handlers set it to their own radio.
	 */
	JRadioButton lastSelectedRadio = null;
	JButton browseButton;
	ApiClient dataContext;
	/**
	 * Caller's selection. The browse handler rebuilds its targets list, each scope change empties
	 * it, and its ownerId is stamped on new targets.
	 */
	ReportSelection selectedItems;
	/**
	 * Only mode is written here, in validateInput: 0 all customers, 1 customer accounts, 2
	 * clients.
	 */
	private ReportOptions reportSettings;
	private ButtonGroup radioGroup = new ButtonGroup();
	private JPanel fillerPanel;
	private JPanel radioPanel;
	private JRadioButton allCustomerRadio;
	JRadioButton dsClientRadio;
	JRadioButton customerRadio;

	JLabel accountLabel = new JLabel();
	JTextField accountField = new JTextField();

	public FailoverToCapacityReportSelectPanel(ApiClient dataContext,
			final ReportOptions settings, ReportSelection selectedItems)
	{
		browseButton = new JButton();
		fillerPanel = new JPanel();
		radioPanel = new JPanel();
		allCustomerRadio = new JRadioButton();
		customerRadio = new JRadioButton();
		dsClientRadio = new JRadioButton();
		setLayout(new GridBagLayout());
		// The mnemonic moves focus to the browse button because the field cannot be typed into.
		accountLabel.setLabelFor(browseButton);
		accountLabel.setText(Messages
				.getString("BackupSetReportSelect.accountno")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
		this.add(accountLabel, gridBagConstraints10);
		accountField.setEditable(false);
		accountField.setMinimumSize(new Dimension(110, 21));
		accountField.setPreferredSize(new Dimension(110, 20));
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 1;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.anchor = GridBagConstraints.WEST;
		gridBagConstraints9.weightx = 1.0;
		gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
		this.add(accountField, gridBagConstraints9);
		browseButton.setText("..."); //$NON-NLS-1$
		browseButton.setDefaultCapable(false);
		browseButton.setMaximumSize(new Dimension(40, 20));
		browseButton.setMinimumSize(new Dimension(40, 20));
		browseButton.setPreferredSize(new Dimension(40, 20));
		browseButton.addActionListener(new ActionListener()
		{

			// Picks ClientSelectDialog2 for clients or ClientSelectDialog for customers and
			// preloads the ids of the current targets. After acceptance it replaces the targets
			// with the dialog's picks.
			public void actionPerformed(ActionEvent e)
			{
				ReportSelectDialog dialog;
				// The enclosing window must be a BaseDialog, or this cast throws.
				BaseDialog owner = (BaseDialog) SwingUtilities
						.getWindowAncestor(FailoverToCapacityReportSelectPanel.this);
				// No dialog opens in the all-customers scope, where the button is disabled as
				// well.
				if (dsClientRadio.isSelected())
					dialog = new ClientSelectDialog2(
							owner, true, dataContext);
				else if (customerRadio.isSelected())
					dialog = new ClientSelectDialog(
							owner, true, dataContext);
				else
					return;
				dialog.setMultiSelect(true);
				ArrayList<String> selectedItemList = new ArrayList<String>();
				for (int i = 0; i < selectedItems.targets.size(); ++i)
				{
					if (dsClientRadio.isSelected())
						selectedItemList.add(selectedItems
								.get(i).clientNo);
					else if (customerRadio.isSelected())
						selectedItemList.add(selectedItems
								.get(i).accountNo);
				}
				dialog.setSelectedItems(selectedItemList);
				dialog.setLocationRelativeTo(owner);
				// The dialog is pushed on the owner only while it is shown, and its result is read
				// after show() returns.
				owner.pushDialog(dialog);
				dialog.show();
				owner.popDialog(dialog);

				// Only a result of 1 changes anything; otherwise the previous targets and text
				// stay.
				if (dialog.getResult() == 1)
				{
					selectedItems.targets.clear();
					String ids = ""; //$NON-NLS-1$
					ArrayList<AccountItem> list = dialog.getSelectedItems();
					for (int i = 0; i < list.size(); i++)
					{
						AccountItem acct = list.get(i);
						ReportTarget targetItem = new ReportTarget();
						// Each new target copies ownerId and sets only the id for the active
						// scope. For example, clients C7 and C9 give two targets with clientNo C7
						// and C9, and the field text "C7,C9".
						targetItem.ownerId = selectedItems.ownerId;
						if (i > 0)
							ids += ","; //$NON-NLS-1$
						if (dsClientRadio.isSelected())
						{
							ids += acct.clientNo;
							targetItem.clientNo = acct.clientNo;
						}
						else
						{
							ids += acct.accountNo;
							targetItem.accountNo = acct.accountNo;
						}
						selectedItems.targets.add(targetItem);
					}
					accountField.setText(ids);
				}
			}
		});
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.gridy = 1;
		gridBagConstraints11.insets = new Insets(5, 0, 5, 5);
		this.add(browseButton, gridBagConstraints11);
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 3;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.weighty = 1.0;
		// The filler at column 3, row 2 with both weights 1 soaks up extra space, so the controls
		// stay at the top left.
		this.add(fillerPanel, gridBagConstraints6);
		radioPanel.setLayout(new GridBagLayout());
		radioGroup.add(allCustomerRadio);
		// Initial default, which the saved mode applied at the end of the constructor may replace.
		allCustomerRadio.setSelected(true);
		allCustomerRadio.setText(Messages
				.getString("BackupSetReportSelect.radio.allcustomer")); //$NON-NLS-1$
		allCustomerRadio.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				clearSelection();
			}
		});
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		radioPanel.add(allCustomerRadio, gridBagConstraints1);
		radioGroup.add(customerRadio);
		customerRadio.setText(Messages
				.getString("BackupSetReportSelect.radio.customer")); //$NON-NLS-1$
		customerRadio.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// The guard keeps a repeat click on the active radio from clearing the chosen
				// accounts.
				if (lastSelectedRadio != customerRadio)
				{
					browseButton.setEnabled(true);
					accountLabel.setEnabled(true);
					accountLabel.setText(Messages
							.getString("FailoverToCapacityReportSelect.accountno"));
					TextUtil.applyLabelMnemonic(accountLabel);
					accountField.setEnabled(true);
					accountField.setText(""); //$NON-NLS-1$
					selectedItems.targets.clear();
					lastSelectedRadio = customerRadio;
				}
			}
		});
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
		radioPanel.add(customerRadio, gridBagConstraints2);
		radioGroup.add(dsClientRadio);
		dsClientRadio.setText(Messages
				.getString("BackupSetReportSelect.radio.dsclient")); //$NON-NLS-1$
		dsClientRadio.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				if (lastSelectedRadio != dsClientRadio)
				{
					accountField.setEnabled(true);
					accountField.setText(""); //$NON-NLS-1$
					selectedItems.targets.clear();
					browseButton.setEnabled(true);
					accountLabel.setEnabled(true);
					accountLabel.setText(Messages
							.getString("FailoverToCapacityReportSelect.clientno"));
					TextUtil.applyLabelMnemonic(accountLabel);
					lastSelectedRadio = dsClientRadio;
				}
			}
		});
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
		radioPanel.add(dsClientRadio, gridBagConstraints3);
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.gridwidth = 3;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the three scope radios across columns 0 to 2; row 1 holds the label, field
		// and browse button.
		this.add(radioPanel, gridBagConstraints5);
		this.reportSettings = settings;
		this.dataContext = dataContext;
		this.selectedItems = selectedItems;
		// Rebuilds the field text from the stored targets, so account numbers A1 and B2 become
		// "A1,B2". Mode 2 uses clientNo instead, and any other mode reverts to all customers.
		if (settings.mode == 1)
		{
			customerRadio.setSelected(true);
			accountLabel.setText(Messages
					.getString("FailoverToCapacityReportSelect.accountno"));
			TextUtil.applyLabelMnemonic(accountLabel);
			lastSelectedRadio = customerRadio;
			String ids = ""; //$NON-NLS-1$
			for (int i = 0; i < selectedItems.targets.size(); i++)
			{
				if (i > 0)
					ids += ","; //$NON-NLS-1$
				ids += selectedItems.get(i).accountNo;
			}
			accountField.setText(ids);
		}
		else if (settings.mode == 2)
		{
			dsClientRadio.setSelected(true);
			accountLabel.setText(Messages
					.getString("FailoverToCapacityReportSelect.clientno"));
			TextUtil.applyLabelMnemonic(accountLabel);
			lastSelectedRadio = dsClientRadio;
			String ids = ""; //$NON-NLS-1$
			for (int i = 0; i < selectedItems.targets.size(); i++)
			{
				if (i > 0)
					ids += ","; //$NON-NLS-1$
				ids += selectedItems.get(i).clientNo;
			}
			accountField.setText(ids);
		}
		else
		{
			allCustomerRadio.setSelected(true);
			// With lastSelectedRadio still null the guard passes, so the field, button and label
			// start disabled.
			clearSelection();
		}
	}

	/**
	 * Shows an error and returns false when a customer or client scope has empty field text,
	 * leaving mode untouched; otherwise it sets mode and returns true. The check reads the field
	 * text, which the constructor and the browse handler build from the targets.
	 */
	@Override
	public final boolean validateInput()
	{
		if (allCustomerRadio.isSelected())
		{
			reportSettings.mode = 0L;
			// Leftover targets are dropped so that an all-customers report carries none.
			selectedItems.targets.clear();
		}
		else if (customerRadio.isSelected())
		{
			if (accountField.getText().trim().length() == 0)
			{
				MessageDialogs.showMessage(this, Messages
						.getString("common.enter.accountno"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			reportSettings.mode = 1L;
		}
		else
		{
			if (accountField.getText().trim().length() == 0)
			{
				MessageDialogs.showMessage(this, Messages
						.getString("common.enter.clientno"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			reportSettings.mode = 2L;
		}
		return true;
	}

	/**
	 * Moves into the all-customers state by emptying the text and targets and disabling the
	 * account controls. Later calls made while already in that state do nothing.
	 */
	final void clearSelection()
	{
		if (lastSelectedRadio == allCustomerRadio)
			return;
		accountField.setText(""); //$NON-NLS-1$
		accountField.setEnabled(false);
		selectedItems.targets.clear();
		browseButton.setEnabled(false);
		accountLabel.setEnabled(false);
		lastSelectedRadio = allCustomerRadio;
	}
}
