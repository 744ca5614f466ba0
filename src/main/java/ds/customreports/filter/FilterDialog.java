/*
 * Dialog asking whether to export all matching records or only the first n, with n taken from a
 * spinner. The OK and Cancel buttons set result and dispose the dialog. After it closes, the
 * caller reads getResult and, for result 1, getRowLimit.
 */
package ds.customreports.filter;

import ds.errmsg.Messages;
import ds.util.dialog.DialogHost;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how many of many matching records to export: all of them or only the first n.
 * Result 0 all, 1 limit the rows, 2 cancel.
 */
public final class FilterDialog extends JDialog {

	public final JRadioButton allButton = new JRadioButton();
	public final JRadioButton limitButton = new JRadioButton(Messages.get("reports.customized.data.limit"), true);
	public final JSpinner limitSpinner;
	public final JButton okButton = new JButton(Messages.get("button.ok"));
	public final JButton cancelButton = new JButton(Messages.get("button.cancel"));

	/**
	 * Starts at cancel, so closing the window by its frame also counts as cancel.
	 */
	private int result = 2;

	public FilterDialog(DialogHost owner, boolean modal, long count) {
		super(owner, modal);
		setTitle(Messages.get("reports.customized.data.wizard"));
		allButton.setText(Messages.format("reports.customized.data.all", count));
		// The limit spinner starts at 1000 and ranges from 1 to count in steps of 100. count must
		// be at least 1000, because SpinnerNumberModel rejects a start value above its maximum.
		// Example: count 5000 allows 1 to 5000.
		limitSpinner = new JSpinner(new SpinnerNumberModel(Long.valueOf(1000), Long.valueOf(1), Long.valueOf(count), Long.valueOf(100)));
		ButtonGroup group = new ButtonGroup();
		group.add(allButton);
		group.add(limitButton);
		JPanel choice = new JPanel(new GridLayout(0, 1));
		choice.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		choice.add(new JLabel(Messages.format("reports.customized.data.count", count)));
		choice.add(allButton);
		JPanel limit = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		limit.add(limitButton);
		limit.add(limitSpinner);
		choice.add(limit);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(choice, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK gives 1 when the limit option is ticked, else 0 for all rows.
				result = limitButton.isSelected() ? 1 : 0;
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = 2;
				dispose();
			}
		});
		pack();
	}

	public int getResult() {
		return result;
	}

	public long getRowLimit() {
		// The spinner's current value; the model was built with Long values.
		return ((Number) limitSpinner.getValue()).longValue();
	}
}
