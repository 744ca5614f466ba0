package ds.operator.dialogs.panels.vdrdialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a server's folder tree.
 */
final class FolderEntry
{
  String name;
  List subFolders = new ArrayList();

  FolderEntry(String name)
  {
    this.name = name;
  }
}
