/*
 * Modal dialog that shows a server's folder hierarchy as a tree and lets the user pick a folder,
 * create one beneath the selected folder, or choose the global option. The constructor lays out
 * the tree and buttons and builds FolderNode objects recursively from the FolderEntry list, under
 * a root named after the server. It also installs a text-field cell editor whose
 * FolderEditListener completes new-folder creation. newNode marks the folder being named between
 * the new-folder action and the editor callbacks. The outcome goes through setResult: 0 for
 * cancel, 1 for select with selectedPath filled in, and 1 with confirmed set for global.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.Messages;
import ds.help.DialogHelpTopics;
import ds.pictures.Icons;
import ds.ui.mnemonic.MnemonicManager;
import ds.util.SwingUtils;
import ds.util.dialog.DialogHost;
import ds.util.windows.BaseDialog;

public final class FolderSelectionDialog extends BaseDialog
{
  /**
   * FolderNode and FolderEditListener remove and rename nodes through this model so the tree gets
   * change events.
   */
  DefaultTreeModel treeModel;
  /**
   * Slash-joined path chosen by Select, without the server root; it is "/" when the root itself is
   * chosen and empty otherwise.
   */
  String selectedPath = "";
  private FolderNode rootNode;
  ApiClient service;
  /**
   * serverId and ownerId are copied into each UpdateFolderMessage sent when a new folder is named.
   */
  final long serverId;
  final long ownerId;
  /**
   * Folder inserted by the new-folder action and still being named, or null when no naming is in
   * progress.
   */
  FolderNode newNode;
  private boolean hideGlobal;
  /**
   * Set only by the global button; since Select also reports result 1, this flag is what tells the
   * two apart.
   */
  protected boolean confirmed;
  private JButton cancelButton;
  JButton newFolderButton;
  private JButton globalButton;
  JButton selectButton;
  private JPanel contentPanel;
  private JPanel filler;
  private JScrollPane treeScroll;
  JTree folderTree;

  @Override
  public final String getHelpId()
  {
    return DialogHelpTopics.FOLDER_SELECTION;
  }

  public FolderSelectionDialog(final DialogHost parent, ApiClient service,
      String server, List folders, long serverId,
      long ownerId, boolean hideGlobal)
  {
    super(parent, true);
    this.service = service;
    this.serverId = serverId;
    this.ownerId = ownerId;
    this.hideGlobal = hideGlobal;
    contentPanel = new JPanel();
    treeScroll = new JScrollPane();
    folderTree = new JTree();
    filler = new JPanel();
    selectButton = new IconButton();
    cancelButton = new IconButton();
    newFolderButton = new IconButton();
    globalButton = new IconButton();
    GridBagConstraints gridBagConstraints;

    getContentPane().setLayout(new GridBagLayout());
    contentPanel.setBorder(BorderFactory.createEtchedBorder());
    contentPanel.setLayout(new GridBagLayout());

    treeScroll.setPreferredSize(new Dimension(400, 270));
    folderTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent evt)
      {
        folderTreeValueChanged(evt);
      }
    });

    treeScroll.setViewportView(folderTree);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(treeScroll, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.weightx = 1.0;
    contentPanel.add(filler, gridBagConstraints);

    selectButton.setIcon(Icons.SELECT);
    selectButton.setMnemonic('s');
    selectButton.setText(Messages.getMessage("button.select"));
    // Stays disabled until folderTreeValueChanged sees a selectable node.
    selectButton.setEnabled(false);
    selectButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        selectButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(selectButton, gridBagConstraints);

    cancelButton.setIcon(Icons.CANCEL);
    cancelButton.setMnemonic('c');
    cancelButton.setText(Messages.getMessage("button.cancel"));
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        cancelButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(cancelButton, gridBagConstraints);

    newFolderButton.setIcon(Icons.NEW_FOLDER);
    newFolderButton.setText(Messages.getMessage("dialog.vdrconfig.folder.newfolder"));
    newFolderButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        newFolderButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    contentPanel.add(newFolderButton, gridBagConstraints);

    globalButton.setIcon(Icons.GLOBAL);
    globalButton.setText(Messages.getMessage("dialog.vdrconfig.folder.global"));
    globalButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        globalButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    contentPanel.add(globalButton, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    getContentPane().add(contentPanel, gridBagConstraints);

    // The scroll pane has a fixed 400x270 preferred size, so packing before the folder model is
    // installed still sizes the tree area.
    pack();

    // The root shows the server name, and the folders become its children in list order,
    // recursively.
    rootNode = new FolderNode(this, null, server, service);
    addChildren(rootNode, folders);
    folderTree.setCellRenderer(new FolderTreeRenderer());

    treeModel = new DefaultTreeModel(rootNode);
    folderTree.setModel(treeModel);
    folderTree.putClientProperty("JTree.lineStyle", "Angled");
    folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    SwingUtils.addTreeExpansionVisibility(folderTree, getGlassPane());
    // Edits are only possible while the tree is editable, which the new-folder action turns on and
    // FolderEditListener turns off.
    folderTree.setCellEditor(new DefaultCellEditor(new JTextField()));
    // Nothing is selected yet, so the new-folder button starts disabled.
    updateButtons();

    // The listener is attached to this editor instance; installing a different cell editor later
    // would leave it without the listener.
    folderTree.getCellEditor().addCellEditorListener(new FolderEditListener(this));

    setTitle(Messages.formatMessage("dialog.rvdrconfig.location.folder.title", server));

    globalButton.setVisible(! hideGlobal);
    confirmed = false;
  }

  /**
   * Inserts a new folder below the selected one and starts editing its name.
   */
  private void newFolderButtonActionPerformed(ActionEvent evt)
  {
    // Disabled at once so a second folder cannot be started while this one is being named.
    newFolderButton.setEnabled(false);
    TreePath selectionPath = folderTree.getSelectionPath();
    // A selection exists here, because updateButtons only enables this button with a selected
    // node.
    FolderNode selectedNode = (FolderNode)folderTree.getLastSelectedPathComponent();
    // Children are loaded first so the new node at index 0 goes in front of the folder's real
    // children.
    if (!selectedNode.isLoaded())
      selectedNode.loadChildren();

    String folderName = MnemonicManager.stripMnemonic(Messages.getMessage("dialog.vdrconfig.folder.newfolder"));
    newNode = new FolderNode(this, selectedNode, folderName, service);
    // The insert goes to the node directly rather than through treeModel, which is why updateUI
    // follows to refresh the tree.
    selectedNode.insert(newNode, 0);
    folderTree.updateUI();
    folderTree.expandPath(selectionPath);
    // the new folder is the first child, the row right below its parent
    folderTree.setSelectionRow(folderTree.getSelectionRows()[0] + 1);
    folderTree.setEditable(true);
    // Edits the row just selected, that is, the new node, and FolderEditListener takes over from
    // here.
    folderTree.startEditingAtPath(folderTree.getSelectionPath());
  }

  private void cancelButtonActionPerformed(ActionEvent evt)
  {
    // Cancel reports result 0 and leaves selectedPath empty.
    setResult(0);
    setVisible(false);
    dispose();
  }

  private void selectButtonActionPerformed(ActionEvent evt)
  {
    selectedPath = "";
    // Any name edit still open is ended first, so its listener runs before the selection is read.
    folderTree.stopEditing();
    // Example: a selection of srv > a > b gives "a/b", and the root srv alone gives "/".
    Object[] path = folderTree.getSelectionPath().getPath();
    if (path.length > 1)
    {
      // skip the root node and join the folder names with '/'
      for (int i = 1; i < path.length - 1; i++)
        selectedPath = selectedPath + path[i].toString() + '/';
      selectedPath = selectedPath + path[path.length - 1].toString();
    }
    else if (path.length == 1)
      selectedPath = "/";
    setResult(1);
    setVisible(false);
    dispose();
  }

  private void folderTreeValueChanged(TreeSelectionEvent evt)
  {
    FolderNode selectedNode = (FolderNode)folderTree.getLastSelectedPathComponent();
    // Select follows isSelectable of the newly selected node, and is off when nothing is selected.
    selectButton.setEnabled(selectedNode != null && selectedNode.isSelectable());
    updateButtons();
  }

  final void updateButtons()
  {
    FolderNode selectedNode = (FolderNode)folderTree.getLastSelectedPathComponent();
    // New-folder requires a selected, selectable node that is not the folder being named, and the
    // tree must hold focus.
    newFolderButton.setEnabled(selectedNode != null &&
        !selectedNode.equals(newNode) && selectedNode.isSelectable() && folderTree.hasFocus());
  }

  private void globalButtonActionPerformed(ActionEvent evt)
  {
    // Reports 1 like Select but sets confirmed and leaves selectedPath empty.
    setResult(1);
    confirmed = true;
    setVisible(false);
    dispose();
  }

  private void addChildren(FolderNode parent, List folders)
  {
    // Each FolderEntry is inserted at its own list index, so tree order matches list order; an
    // empty list adds nothing.
    for (int i = 0; i < folders.size(); i++)
    {
      FolderEntry folder = (FolderEntry)folders.get(i);
      FolderNode node = new FolderNode(this, parent, folder.name, service);
      parent.insert(node, i);
      if (!folder.subFolders.isEmpty())
        addChildren(node, folder.subFolders);
    }
  }
}
