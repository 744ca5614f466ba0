/*
 * Collects one server's connection fields in a GridBag form. On OK it builds a ServerEntry from
 * them and wraps it in a ServerRow that the owning ConfigTablePanel reads once the dialog returns.
 * The id given at construction goes into the entry unchanged. OK and Cancel both dispose the
 * window, but only OK writes editedRow, and setResult records which of the two closed it.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.ServerEntry;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.util.windows.BaseDialog;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Address, user, password and type of one virtualization server. OK hands the row to the owner
 * panel (editedRow); an empty address is refused.
 */
final class ServerEditDialog extends BaseDialog
{
  final JTextField addressField = new JTextField(24);
  final JTextField userField = new JTextField(24);
  final JPasswordField passwordField = new JPasswordField(24);
  final JComboBox typeCombo = new JComboBox();
  final JButton okButton = new JButton(Messages.getString("button.ok"));
  final JButton cancelButton = new JButton(Messages.getString("button.cancel"));
  private final ConfigTablePanel owner;
  private final long id;

  ServerEditDialog(ConfigTablePanel owner, boolean modal, String helpId, String title, long id)
  {
    // The dialog's parent is the window holding the owner panel. modal decides whether setVisible
    // blocks until the dialog closes.
    super(SwingUtilities.getWindowAncestor(owner), modal);
    this.owner = owner;
    this.id = id;
    setHelpTopic(helpId);
    setTitle(title);
    // Item order matters: the selected index, not the label, becomes entry.type, so 0 is the
    // normal type and 1 the default type.
    typeCombo.addItem(Messages.getString("ds-vdr.virtualization.server.type.normal"));
    typeCombo.addItem(Messages.getString("ds-vdr.virtualization.server.type.default"));
    JPanel fields = new JPanel(new GridBagLayout());
    fields.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    addRow(fields, 0, "dialog.vdrconfig.esxconnection.table.addr", addressField);
    addRow(fields, 1, "dialog.vdrconfig.esxconnection.table.user", userField);
    addRow(fields, 2, "dialog.vdrconfig.esxconnection.table.password", passwordField);
    addRow(fields, 3, "dialog.vdrconfig.esxconnection.table.type", typeCombo);
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        confirm();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Result 0 marks a cancel. editedRow stays as showEditDialog cleared it, so addServer
        // ignores the close.
        setResult(0);
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    getContentPane().add(fields, "Center");
    getContentPane().add(buttons, "South");
    // Pressing Enter in any field acts as OK and passes through the same address check.
    getRootPane().setDefaultButton(okButton);
    pack();
  }

  /**
   * Puts the label in column 0 and the field in column 1 of the given grid row; only the field
   * stretches sideways.
   */
  private static void addRow(JPanel panel, int row, String key, java.awt.Component field)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 3, 3, 3);
    panel.add(new JLabel(Messages.getString(key)), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    panel.add(field, c);
  }

  private void confirm()
  {
    // An address of only spaces counts as empty. The dialog stays open and focus goes back to the
    // address field.
    String address = addressField.getText().trim();
    if (address.isEmpty())
    {
      MessageDialogs.showMessage(this, Messages.getString("ds-vdr.virtualization.server.address.empty"));
      addressField.requestFocus();
      return;
    }
    ServerEntry entry = new ServerEntry();
    entry.id = id;
    entry.address = address;
    // The address also serves as the server's display name.
    entry.name = address;
    entry.user = userField.getText().trim();
    // The password is copied out of getPassword's char array and, unlike the address and user, is
    // not trimmed.
    entry.password = new String(passwordField.getPassword());
    entry.type = typeCombo.getSelectedIndex();
    // The row is stored before dispose, so the owner can read it once setVisible returns.
    owner.editedRow = new ServerRow(entry);
    setResult(1);
    dispose();
  }
}
