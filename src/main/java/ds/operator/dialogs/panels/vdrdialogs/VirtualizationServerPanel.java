/*
 * Config table panel listing virtualization servers in columns for type icon, address, user,
 * password and id. Rows are loaded with an EntryBatch READ and read back from the table model into
 * ServerRow objects. Added, updated and deleted sets are each sent as one EntryBatch with the
 * matching operation. The default flag lives only as the icon in column 0: iconFor maps type 1 to
 * the default icon, and defaultFlag maps back by comparing the cell with that icon by reference.
 * Adding and editing open a ServerEditDialog before calling the base addServer.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.EntryBatch;
import ds.api.ServerEntry;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.ui.mnemonic.MnemonicManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

/**
 * Server table panel
 */
public final class VirtualizationServerPanel
    extends ConfigTablePanel
{
  /**
   * Shared icon instances; defaultFlag relies on comparing cells by reference with defaultIcon.
   */
  private static ImageIcon serverIcon = Icons.SERVER;
  private static ImageIcon defaultIcon = Icons.SERVER_DEFAULT;

  public VirtualizationServerPanel(DSOperator owner, ApiClient service)
  {
    super(owner, service,   
        HelpTopics.VIRTUALIZATION_SERVERS,
        MnemonicManager.stripMnemonic(Messages.getMessage("menu.ds-vdr.virtualization.server")));
        
    TableColumn column = getTable().getColumnModel().getColumn(3);
    // Column 3 holds the password and is drawn with PasswordCellRenderer.
    column.setCellRenderer(new PasswordCellRenderer());
  }

  private int defaultFlag(int row)
  {
    int defaultFlag = 0;
    Object icon = getTableModel().getValueAt(row, 0);
    // Reference comparison, so only the exact defaultIcon instance set by iconFor counts as
    // default.
    if (icon == defaultIcon)
      defaultFlag = 1;
    return defaultFlag;
  }

  static ImageIcon iconFor(long defaultFlag)
  {
    // Any other type, including 0, gets the plain server icon.
    if (defaultFlag == 1)
      return defaultIcon;
    return serverIcon;
  }

  public final List readRows()
  {
    List list = new ArrayList();
    for (int row = 0; row < getTableModel().getRowCount(); row++)
    {
      ServerEntry entry = new ServerEntry();
      entry.address = getTableModel().getValueAt(row, 1).toString();
      entry.user = getTableModel().getValueAt(row, 2).toString();
      entry.password = getTableModel().getValueAt(row, 3).toString();
      // The id goes from its cell text back to a number, so column 4 must hold numeric text.
      entry.id = new Integer(getTableModel().getValueAt(row, 4).toString());
      // The type is rebuilt from the icon, so only 0 or 1 comes back.
      entry.type = defaultFlag(row);
      list.add(new ServerRow(entry));
    }
    return list;
  }

  public final void onAdd(final HashSet added)
  {
    ApiMessage message = new EntryBatch();
    for (Iterator i = added.iterator(); i.hasNext();)
    {
      final ServerRow row = (ServerRow)i.next();
      ServerEntry entry = new ServerEntry();
      // No id is copied for added rows.
      entry.address = row.entry.address;
      entry.user = row.entry.user;
      entry.password = row.entry.password;
      entry.type = row.entry.type;
      message.entries.add(entry);
    }
    sendRequest(message, EntryBatch.ADD);
  }

  public final void onUpdate(final HashSet modified)
  {
    ApiMessage message = new EntryBatch();
    for (Iterator i = modified.iterator(); i.hasNext();)
    {
      final ServerRow row = (ServerRow)i.next();
      ServerEntry server  = new ServerEntry();
      server.address = row.entry.address;
      server.user = row.entry.user;
      server.password = row.entry.password;
      // Uses the inherited id, which the ServerRow constructor set from entry.id.
      server.id = row.id;
      server.type = row.entry.type;
      message.entries.add(server);
    }
    sendRequest(message, EntryBatch.UPDATE);
  }

  public final void onDelete(HashSet deleted)
  {
    ApiMessage message = new EntryBatch();
    for (Iterator i = deleted.iterator(); i.hasNext();)
    {
      final ServerRow row = (ServerRow)i.next();
      ServerEntry entry = new ServerEntry();
      // Deletion sends id, address, user and type, but no password.
      entry.id = row.entry.id;
      entry.address = row.entry.address;
      entry.user = row.entry.user;
      entry.type = row.entry.type;
      message.entries.add(entry);
    }
    sendRequest(message, EntryBatch.DELETE);
  }

  public final void setRowValues(ConfigRow row, int rowIndex)
  {
    ServerRow vrow = (ServerRow)row;
    // Cells are written in the same order toTableRow produces.
    getTableModel().setValueAt(iconFor(vrow.entry.type), rowIndex, 0);
    getTableModel().setValueAt(vrow.entry.address, rowIndex, 1);
    getTableModel().setValueAt(vrow.entry.user, rowIndex, 2);
    getTableModel().setValueAt(vrow.entry.password, rowIndex, 3);
    getTableModel().setValueAt(row.id, rowIndex, 4);
  }

  public final boolean isDuplicate(ConfigRow row, int n)
  {
    ServerRow vrow = (ServerRow)row;
    final String addr = getTableModel().getValueAt(n, 1).toString();
    final String user = getTableModel().getValueAt(n, 2).toString();
    // Row n counts as a duplicate only when both address and user match, and the warning is shown
    // here, so callers only need the result.
    if (vrow.entry.address.equals(addr))
      if (vrow.entry.user.equals(user))
      {
        MessageDialogs.showMessage(this, Messages.getMessage("dialogs.vdrconfig.esxconnection.dup.addr"));
        return true;
      }
    return false;
  }

  public final boolean confirmRemove(int row)
  {
    Long id = (Long)getTableModel().getValueAt(row, 4);
    // Rows with id 0, as created by the add dialog, are removed without asking. Otherwise only the
    // first option (Yes) confirms.
    if (id == 0)
      return true;
    int answer = MessageDialogs.askOptions(this,
        Messages.formatMessage("dialogs.vdrconfig.remove.vcenter",
            (String)getTableModel().getValueAt(row, 1)));
    // Only the first option (Yes) confirms; any other answer keeps the row.
    return answer == JOptionPane.YES_OPTION;
  }

  public final int getIdColumn()
  {
    return 4;
  }

  private static List fetchRows(ApiClient service)
  {
    List list = new ArrayList();
    ApiMessage message = new EntryBatch();
    try
    {
      // On an exception its text is shown and an empty list returned, so the table loads empty.
      // Otherwise each result becomes a ServerRow in server order.
      service.call(message, EntryBatch.READ);
    }
    catch (Exception ex)
    {
      MessageDialogs.showMessage(null, ex.toString());
      return list;
    }
    for (int i = 0; i < message.results.size(); ++i)
    {
      final ServerEntry server = (ServerEntry)message.results.get(i);
      list.add(new ServerRow(server));
    }
    return list;
  }

  public final List loadRows()
  {
    return fetchRows(getService());
  }

  public final String[] getColumnNames()
  {
    String[] columnNames = new String[5];
    columnNames[1] = Messages.getMessage("dialog.vdrconfig.esxconnection.table.addr");
    columnNames[2] = Messages.getMessage("dialog.vdrconfig.esxconnection.table.user");
    columnNames[3] = Messages.getMessage("dialog.vdrconfig.esxconnection.table.password");
    columnNames[0] = Messages.getMessage("dialog.vdrconfig.esxconnection.table.type");
    // The id column gets an empty header.
    columnNames[4] = "";
    return columnNames;
  }

  public final Class[] getColumnClasses()
  {
    Class[] classes = new Class[5];
    classes[0] = ImageIcon.class;
    classes[1] = String.class;
    classes[2] = String.class;
    classes[3] = String.class;
    classes[4] = String.class;
    return classes;
  }

  public final int[] getColumnWidths()
  {
    return new int[]
    {
        60, 140, 140, 140
    };
  }

  @Override
  protected final void addServer()
  {
    // A new server is opened with id 0L, while editServer passes the row's id.
    showEditDialog(new ServerEditDialog(this, true, HelpTopics.VIRTUALIZATION_SERVER_EDIT, Messages.getMessage("ds-vdr.virtualization.server.title.add"), 0L));
    super.addServer();
  }

  @Override
  public final void editServer(int n, long id)
  {
    ServerEditDialog dialog = new ServerEditDialog(this, true, HelpTopics.VIRTUALIZATION_SERVER_EDIT, Messages.getMessage("ds-vdr.virtualization.server.title.modify"), id);
    // The dialog is filled from the row's cells, with the combo index taken from the default flag,
    // so index 1 means the default type.
    dialog.addressField.setText(getTableModel().getValueAt(n, 1).toString());
    dialog.userField.setText(getTableModel().getValueAt(n, 2).toString());
    dialog.passwordField.setText(getTableModel().getValueAt(n, 3).toString());
    dialog.typeCombo.setSelectedIndex(defaultFlag(n));
    showEditDialog(dialog);
    // As in addServer, the base addServer runs after the dialog has been shown.
    super.addServer();
  }

}
