/*
 * Handles the end of naming a folder that the dialog has just inserted into its tree, either by
 * commit or by cancel. A non-empty name is stored on the node, along with a backslash-joined path
 * taken from the selected tree path. The update is then sent to the server while the glass pane is
 * shown. A server message, a nonzero result or an exception removes the node again, and success
 * renames it through the tree model. Both callbacks share the dialog's newNode, folderTree and
 * buttons, so the dialog's new-folder action must first set newNode and make the tree editable.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import ds.api.UpdateFolderMessage;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;

final class FolderEditListener implements CellEditorListener
{
  /**
   * Dialog whose package-visible fields this listener reads and resets after every edit.
   */
  private FolderSelectionDialog dialog;

  FolderEditListener(FolderSelectionDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void editingCanceled(ChangeEvent changeevent)
  {
    // Once a name has been committed (newNode cleared), a cancel no longer removes the parent's first child.
    if (dialog.newNode != null)
      ((FolderNode)dialog.newNode.getParent()).removeNewChild(0);
    // Clearing newNode ends the naming session, so updateButtons can enable the new-folder button
    // again.
    dialog.newNode = null;
    dialog.folderTree.setEditable(false);
    dialog.updateButtons();
  }

  @Override
  public final void editingStopped(ChangeEvent changeevent)
  {
    // An empty name is handled like a cancel: the placeholder node is removed and no request is
    // sent.
    if (dialog.folderTree.getCellEditor().getCellEditorValue().
        toString().length() == 0)
    {
      ((FolderNode)dialog.newNode.getParent()).removeNewChild(0);
    }
    else
    {
      try
      {
        // The glass pane covers the dialog during the blocking call and is hidden again in
        // finally, whatever the outcome.
        dialog.getGlassPane().setVisible(true);
        TreeCellEditor editor = dialog.folderTree.getCellEditor();
        Object value = editor.getCellEditorValue();
        String newName = value.toString();
        TreePath path = dialog.folderTree.getSelectionPath();
        Object[] components = path.getPath();
        // The name is set before the path is built, so the last path component already shows the
        // new name.
        dialog.newNode.setName(newName);
        StringBuilder concatPath = new StringBuilder();
        // Every component, root included, is followed by a backslash. If nodes print as their
        // names, root srv, child a and new node b give "srv\a\b\".
        for (int i = 0; i < components.length; ++i)
        {
          concatPath.append(components[i]);
          concatPath.append('\\');
        }
        dialog.newNode.path = concatPath.toString();
        UpdateFolderMessage message = new UpdateFolderMessage();
        message.serverId = dialog.serverId;
        message.ownerId = dialog.ownerId;
        message.path = dialog.newNode.path;
        dialog.service.call(message,
                         UpdateFolderMessage.UPDATE_FOLDER);
        // Server text is shown and drops the node, as does a nonzero resultCode. Zero renames it
        // through the model so the tree repaints.
        if (MessageDialogs.hasText(message))
        {
          MessageDialogs.showApiError(dialog, message);
          ((FolderNode)dialog.newNode.getParent()).removeNewChild(0);
        }
        else if (message.resultCode != 0)
          ((FolderNode)dialog.newNode.getParent()).removeNewChild(0);
        else
          dialog.folderTree.getModel().valueForPathChanged(path, newName);
      }
      catch (Exception ex)
      {
        ErrorLogger.log(ex);
        ((FolderNode)dialog.newNode.getParent()).removeNewChild(0);
      }
      finally
      {
        dialog.getGlassPane().setVisible(false);
      }
    }
    // The cleanup below runs on every path through this method: empty name, failure or success.
    dialog.folderTree.stopEditing();
    dialog.folderTree.setEditable(false);
    dialog.newNode = null;
    dialog.updateButtons();
  }
}
