/*
 * Tree node for one server folder, built on ApiTreeNode with the folder icon. It removes children
 * through the owning dialog's tree model, so the tree receives the change events.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import javax.swing.tree.MutableTreeNode;

import ds.api.abstractapi.ApiClient;
import ds.pictures.Icons;

final class FolderNode extends ApiTreeNode
{

  /**
   * Backslash-terminated path, set by FolderEditListener when a new folder's name is committed.
   */
  String path;
  private FolderSelectionDialog owner;

  public FolderNode(FolderSelectionDialog owner, MutableTreeNode parent, String name, ApiClient service)
  {
    super(parent, name, service);
    this.owner = owner;
    icon = Icons.FOLDER;
  }

  // always removes the first child, where new folders are inserted
  public final void removeNewChild(int childIndex)
  {
    // With no children, nothing is removed.
    if (childNodes.size() > 0)
    {
      FolderNode child = (FolderNode)owner.treeModel.
          getChild(this, 0);
      owner.treeModel.removeNodeFromParent(child);
    }
  }

}
