/*
 * Table row for one virtualization server connection, wrapping a ServerEntry and copying its id
 * into the inherited id. Identity (equals, compareTo) uses id, address and user. differs instead
 * compares the editable values, address, user, password and type, and ignores id.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.ServerEntry;

public final class ServerRow
    extends ConfigRow
{
  ServerEntry entry;

  public ServerRow(ServerEntry entry)
  {
    this.entry = entry;
    super.id = entry.id;
  }

  public final Object[] toTableRow()
  {
    // Cells follow the panel's column order: type icon, address, user, password, id.
    Object[] row = new Object[5];
    row[0] = VirtualizationServerPanel.iconFor(entry.type);
    row[1] = entry.address;
    row[2] = entry.user;
    row[3] = entry.password;
    row[4] = entry.id;
    return row;
  }

  public final long getId()
  {
    return entry.id;
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof ServerRow)
    {
      ServerRow row = (ServerRow)obj;
      return entry.id == row.entry.id &&
          entry.address.equals(row.entry.address) &&
          entry.user.equals(row.entry.user);
    }
    return false;
  }

  public final int hashCode()
  {
    // Hashing only the address stays consistent with equals, which requires equal addresses.
    return entry.address.hashCode();
  }

  public final boolean differs(ConfigRow c)
  {
    ServerRow row = (ServerRow)c;
    if (!entry.address.equals(row.entry.address))
      return true;
    if (!entry.user.equals(row.entry.user))
      return true;
    if (!entry.password.equals(row.entry.password))
      return true;
    if (entry.type != row.entry.type)
      return true;
    return false;
  }

  public final int compareTo(Object o)
  {
    ServerRow rowComp = (ServerRow)o;
    // Orders by id, then address, then user. Example: two rows with id 3 and addresses "b" and "a"
    // put the "a" row first.
    int result = (entry.id < rowComp.entry.id) ? -1 : ((entry.id == rowComp.entry.id) ? 0 : 1);
    if (result == 0)
    {
      result = entry.address.compareTo(rowComp.entry.address);
      if (result == 0)
        result = entry.user.compareTo(rowComp.entry.user);
    }
    return result;
  }

}
