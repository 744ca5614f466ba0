package app.operator.dialogs;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.multiconn.ConnectionItem;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.util.TextUtil;
import ds.util.windows.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the server (host and port) and the login, and connects. A failed connection is shown
 * and the dialog stays open, so the user can correct the values and try again. result is 1 with
 * the open connection in connection, 0 after Cancel.
 */
@SuppressWarnings("serial")
public class ConnectionDialog extends BaseDialog
{
	public int result;

	public ApiClient connection;

	public JComboBox serverCombo = new JComboBox();

	public JTextField portField = new JTextField(6);

	public JTextField userField = new JTextField(12);

	public JPasswordField passwordField = new JPasswordField(12);

	/** The connection settings of the server found by a search (loadFrom), or null. */
	public JFormattedTextField settingsField = new JFormattedTextField();

	public JButton okButton = new JButton(Messages.get("button.ok"));

	public JButton cancelButton = new JButton(Messages.get("button.cancel"));

	public ConnectionDialog(DSOperator owner, boolean modal)
	{
		super(owner, modal);
		setTitle(Messages.get("connect.title"));
		serverCombo.setEditable(true);

		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, "connect.server", serverCombo);
		addRow(fields, 1, "connect.port", portField);
		addRow(fields, 2, "connect.user", userField);
		addRow(fields, 3, "connect.password", passwordField);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 4;
		c.gridwidth = 2;
		fields.add(buttons, c);
		getContentPane().add(fields);
		TextUtil.applyMnemonics(fields);
		getRootPane().setDefaultButton(okButton);

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				connect();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				result = 0;
				dispose();
			}
		});
		pack();
	}

	/** Fills the fields with the server the console uses. */
	public void setServer(String host, int port)
	{
		serverCombo.setSelectedItem(host);
		portField.setText(String.valueOf(port));
	}

	/** Shows the dialog for a server that a search found. */
	public void loadFrom(ConnectionItem item)
	{
		setServer(item.getHost(), item.getSettings().port);
		settingsField.setValue(item.getSettings());
		show();
	}

	public String getHost()
	{
		Object host = serverCombo.getEditor().getItem();
		return host == null ? "" : host.toString().trim();
	}

	private void connect()
	{
		String host = getHost();
		ApiClient client;
		try
		{
			int port = Integer.parseInt(portField.getText().trim());
			client = new ApiClient(host, port, userField.getText(),
				new String(passwordField.getPassword()));
			client.connect();
		}
		catch (Exception ex)
		{
			MessageDialogs.showMessage(this, Messages.format("connect.error", host,
				portField.getText().trim(), String.valueOf(ex.getMessage())));
			return;
		}
		connection = client;
		result = 1;
		dispose();
	}

	private static void addRow(JPanel panel, int row, String key, java.awt.Component field)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 6, 4, 6);
		JLabel label = new JLabel(Messages.get(key));
		label.setLabelFor(field);
		panel.add(label, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}
}
