/*
 * Lets the user choose whether a backup-set report covers all clients, chosen customer accounts or
 * chosen clients, and how the report is ordered. The constructor builds the grid, then loads the
 * caller's ReportOptions and ReportSelection into the controls. Radio handlers and clearSelection
 * reset the picked targets when the scope changes, and the browse handler fills the targets from a
 * multi-select dialog. The caller's ReportSelection is edited in place, while mode and orderBy go
 * back into ReportOptions only when validateInput succeeds. lastSelectedRadio, shared by all
 * handlers, records the scope last applied, so clicking the active radio again keeps the current
 * picks.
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
import ds.util.ComboItem;
import ds.util.TextUtil;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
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
 * Title: BackupSetReportSelectPanel Description: Additional option panels
 * displayed for BackupSet Report
 * 
 */

public final class BackupSetReportSelectPanel extends ReportPanel
{

	/**
	 * Scope whose side effects were last applied. It stays null until the constructor's mode
	 * branch sets it, so clearSelection still runs its reset on first use even though
	 * allClientsRadio is already selected.
	 */
	JRadioButton lastSelectedRadio = null;
	JButton browseButton;
	/**
	 * Caller-owned selection that is edited in place: its targets list is the panel's output, and
	 * its ownerId is copied onto every new target.
	 */
	ReportSelection selectedItems;
	ApiClient dataContext;
	/**
	 * Read once in the constructor for the initial state. validateInput writes mode (0 all, 1
	 * customer accounts, 2 clients) and orderBy back into it.
	 */
	private ReportOptions reportSettings;
	private ButtonGroup radioGroup = new ButtonGroup();
	private JComboBox orderComboBox;
	private JPanel radioPanel;
	private JPanel fillerPanel;
	private JLabel orderLabel;
	private JRadioButton allClientsRadio;
	JRadioButton dsClientRadio;
	JRadioButton customerRadio;
	JLabel accountLabel = new JLabel();
	JTextField accountField = new JTextField();

	public BackupSetReportSelectPanel(ApiClient dataContext,
			final ReportOptions settings, ReportSelection selectedItems)
	{
		browseButton = new JButton();
		orderLabel = new JLabel();
		orderComboBox = new JComboBox();
		radioPanel = new JPanel();
		customerRadio = new JRadioButton();
		allClientsRadio = new JRadioButton();
		dsClientRadio = new JRadioButton();
		fillerPanel = new JPanel();
		setLayout(new GridBagLayout());
		// The label is tied to the browse button rather than to the read-only field, so its
		// mnemonic lands on the control that can change the value.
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
		gridBagConstraints9.insets = new Insets(5, 5, 5, 0);
		this.add(accountField, gridBagConstraints9);
		browseButton.setText("..."); //$NON-NLS-1$
		browseButton.setDefaultCapable(false);
		browseButton.setMaximumSize(new Dimension(40, 20));
		browseButton.setMinimumSize(new Dimension(40, 20));
		browseButton.setPreferredSize(new Dimension(40, 20));
		browseButton.addActionListener(new ActionListener()
		{

			// Opens the picker that matches the active scope and preselects the current targets.
			// On acceptance it rebuilds the targets and the comma-separated field text from the
			// dialog's choices.
			public void actionPerformed(ActionEvent e)
			{
				ReportSelectDialog dialog;
				// Assumes the panel sits inside a BaseDialog; the cast throws otherwise.
				BaseDialog owner = (BaseDialog) SwingUtilities
						.getWindowAncestor(BackupSetReportSelectPanel.this);
				// With all clients chosen the button is disabled, and this branch also returns
				// early so no dialog opens.
				if (dsClientRadio.isSelected())
					dialog = new ClientSelectDialog2(
							owner, true, dataContext);
				else if (customerRadio.isSelected())
					dialog = new ClientSelectDialog(
							owner, true, dataContext);
				else
					return;

				dialog.setMultiSelect(true);
				// Preselected ids come from the field that the active scope writes: clientNo for
				// clients, accountNo for customers.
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
				// The dialog is registered with the owner only while it is shown, and its result
				// is read after show() returns.
				owner.pushDialog(dialog);
				dialog.show();
				owner.popDialog(dialog);

				// Only a result of 1 counts as acceptance; any other result leaves the targets and
				// the field text untouched.
				if (dialog.getResult() == 1)
				{
					// Targets are replaced, not merged. For example, picking accounts A1 and B2
					// yields two targets with accountNo A1 and B2, each carrying
					// selectedItems.ownerId, and the field reads "A1,B2".
					selectedItems.targets.clear();
					String ids = ""; //$NON-NLS-1$
					ArrayList<AccountItem> list = dialog.getSelectedItems();
					for (int i = 0; i < list.size(); i++)
					{
						AccountItem acct = list.get(i);
						ReportTarget targetItem = new ReportTarget();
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
		orderLabel.setDisplayedMnemonic('r');
		orderLabel.setLabelFor(orderComboBox);
		orderLabel.setText(Messages.getString("ToolsReportSelect.orderby")); //$NON-NLS-1$
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
		this.add(orderLabel, gridBagConstraints6);
		orderComboBox.setMaximumSize(new Dimension(320, 20));
		orderComboBox.setMinimumSize(new Dimension(20, 20));
		orderComboBox.setPreferredSize(new Dimension(120, 20));
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.gridwidth = 2;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
		this.add(orderComboBox, gridBagConstraints7);
		radioPanel.setLayout(new GridBagLayout());
		radioGroup.add(customerRadio);
		customerRadio.setText(Messages
				.getString("BackupSetReportSelect.radio.customer")); //$NON-NLS-1$
		customerRadio.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Only a real change of scope wipes the targets and the text; clicking the radio
				// that is already active leaves the picks alone.
				if (lastSelectedRadio != customerRadio)
				{
					browseButton.setEnabled(true);
					accountLabel.setEnabled(true);
					selectedItems.targets.clear();
					accountLabel.setText(Messages
							.getString("BackupSetReportSelect.accountno"));
					TextUtil.applyLabelMnemonic(accountLabel);
					accountField.setText(""); //$NON-NLS-1$
					accountField.setEnabled(true);
					lastSelectedRadio = customerRadio;
				}
			}
		});
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
		radioPanel.add(customerRadio, gridBagConstraints3);
		radioGroup.add(allClientsRadio);
		// Default selection, which the saved mode applied at the end of the constructor may
		// replace.
		allClientsRadio.setSelected(true);
		allClientsRadio.setText(Messages
				.getString("ToolsReportSelect.radio.allclients")); //$NON-NLS-1$
		allClientsRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		allClientsRadio.setMargin(new Insets(0, 0, 0, 0));
		allClientsRadio.addActionListener(new ActionListener()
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
		radioPanel.add(allClientsRadio, gridBagConstraints1);
		radioGroup.add(dsClientRadio);
		dsClientRadio.setText(Messages
				.getString("BackupSetReportSelect.radio.dsclient")); //$NON-NLS-1$
		dsClientRadio.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				if (lastSelectedRadio != dsClientRadio)
				{
					accountField.setText(""); //$NON-NLS-1$
					selectedItems.targets.clear();
					accountField.setEnabled(true);
					browseButton.setEnabled(true);
					accountLabel.setEnabled(true);
					accountLabel.setText(Messages
							.getString("BackupSetReportSelect.clientno"));
					TextUtil.applyLabelMnemonic(accountLabel);
					lastSelectedRadio = dsClientRadio;
				}
			}
		});
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(5, 5, 5, 0);
		radioPanel.add(dsClientRadio, gridBagConstraints2);
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.gridwidth = 3;
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		// Row 0 holds the scope radios across three columns, row 1 the label, field and browse
		// button, and row 2 the order choice.
		this.add(radioPanel, gridBagConstraints5);
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 3;
		gridBagConstraints8.gridy = 3;
		gridBagConstraints8.fill = GridBagConstraints.BOTH;
		gridBagConstraints8.weightx = 1.0;
		gridBagConstraints8.weighty = 1.0;
		// Column 3, row 3 with both weights 1 takes all spare space, keeping the controls packed
		// toward the top left.
		this.add(fillerPanel, gridBagConstraints8);
		this.reportSettings = settings;
		this.dataContext = dataContext;
		this.selectedItems = selectedItems;

		// The selection is set right after each add so that the index exists. If orderBy is
		// neither 0 nor 1, the combo shows the first item, because an empty JComboBox selects the
		// first item added.
		orderComboBox.addItem(new ComboItem(Messages
				.getString("common.clientno"), 0L));
		if (settings.orderBy == 0)
			orderComboBox.setSelectedIndex(0);
		orderComboBox.addItem(new ComboItem(Messages
				.getString("common.customername"), 1L));
		if (settings.orderBy == 1)
			orderComboBox.setSelectedIndex(1);

		// Restores the saved scope: the ids string joins each stored target's accountNo with
		// commas, so two targets A1 and B2 give "A1,B2". Mode 2 does the same with clientNo, and
		// any other mode falls back to all clients.
		if (settings.mode == 1)
		{
			customerRadio.setSelected(true);
			accountLabel.setText(Messages
					.getString("BackupSetReportSelect.accountno"));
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
					.getString("BackupSetReportSelect.clientno"));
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
			allClientsRadio.setSelected(true);
			// lastSelectedRadio is still null here, so clearSelection does not return early and
			// disables the field, button and label.
			clearSelection();
		}

	}

	/**
	 * Writes mode and orderBy into reportSettings and returns true, or shows an error and returns
	 * false with both left unchanged. The all-clients scope also empties the targets. The other
	 * scopes require non-empty field text, which the constructor and the browse handler build from
	 * the targets.
	 */
	@Override
	public final boolean validateInput()
	{
		if (allClientsRadio.isSelected())
		{
			this.reportSettings.mode = 0L;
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
			this.reportSettings.mode = 1L;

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
			this.reportSettings.mode = 2L;
		}
		// orderBy receives the chosen item's value, 0 for client number or 1 for customer name.
		ComboItem item = (ComboItem) orderComboBox.getSelectedItem();
		this.reportSettings.orderBy = item.value;
		return true;
	}

	/**
	 * Switches to the all-clients state by emptying the text and targets and disabling the account
	 * controls. The guard makes repeat calls do nothing, so only a change into this scope clears
	 * anything.
	 */
	final void clearSelection()
	{
		if (lastSelectedRadio == allClientsRadio)
			return;
		accountField.setText(""); //$NON-NLS-1$
		selectedItems.targets.clear();
		accountField.setEnabled(false);
		browseButton.setEnabled(false);
		accountLabel.setEnabled(false);
		lastSelectedRadio = allClientsRadio;
	}
}
