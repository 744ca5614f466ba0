/*
 * Abstract Swing tree node that keeps its own children in a list, along with its parent, a display
 * name and the API client it was given. insert and remove keep each child's parent link in step
 * with the list. setUserObject renames the node, so editing a label in the tree changes the name
 * toString shows. loadChildren only sets the loaded flag.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.abstractapi.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A named tree node of server items. Its children are given when the tree is built, so
 * loadChildren only marks the node as loaded. Renaming (setUserObject) changes the name.
 */
abstract class ApiTreeNode implements MutableTreeNode
{
  ImageIcon icon;
  List childNodes = new ArrayList();
  private String name;
  private MutableTreeNode parent;
  final ApiClient service;
  /**
   * Set by loadChildren; nothing here clears it.
   */
  private boolean loaded;

  ApiTreeNode(MutableTreeNode parent, String name, ApiClient service)
  {
    this.parent = parent;
    this.name = name;
    this.service = service;
  }

  boolean isLoaded()
  {
    return loaded;
  }

  void loadChildren()
  {
    loaded = true;
  }

  boolean isSelectable()
  {
    return true;
  }

  void setName(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  public void insert(MutableTreeNode child, int index)
  {
    // The parent is set before the add; index must lie between 0 and the child count.
    child.setParent(this);
    childNodes.add(index, child);
  }

  public void remove(int index)
  {
    MutableTreeNode child = (MutableTreeNode)childNodes.remove(index);
    // The removed child loses its parent link.
    child.setParent(null);
  }

  public void remove(MutableTreeNode child)
  {
    // child must be one of this node's children, since a missing one gives index -1.
    remove(childNodes.indexOf(child));
  }

  public void setUserObject(Object object)
  {
    setName(String.valueOf(object));
  }

  public void removeFromParent()
  {
    if (parent != null)
      parent.remove(this);
  }

  public void setParent(MutableTreeNode parent)
  {
    this.parent = parent;
  }

  public TreeNode getChildAt(int index)
  {
    return (TreeNode)childNodes.get(index);
  }

  public int getChildCount()
  {
    return childNodes.size();
  }

  public TreeNode getParent()
  {
    return parent;
  }

  public int getIndex(TreeNode node)
  {
    return childNodes.indexOf(node);
  }

  public boolean getAllowsChildren()
  {
    return true;
  }

  public boolean isLeaf()
  {
    // A node with no children yet shows as a leaf, even though it allows children.
    return childNodes.isEmpty();
  }

  public Enumeration children()
  {
    return Collections.enumeration(childNodes);
  }
}
