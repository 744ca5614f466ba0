/*
 * A modal dialog lets the user pick one client from a tree built from the session by
 * SelectSetRootNode. The tree has account nodes, owner nodes under them, and client nodes under
 * those. Selecting a client node copies its id, name and its owner's and account's codes into
 * public fields. OK is enabled only while a client node is selected. The find button opens a
 * client search dialog and selects the owner node that matches the chosen account id and owner
 * code. Callers read result and the selected fields after the dialog closes.
 */
package ds.operator.dialogs.filter;

import ds.api.abstractapi.ApiClient;
import ds.api.AccountItem;
import widgets.beans.IconButton;
import ds.help.HelpTopics;
import app.operator.dialogs.ClientSelectDialog2;
import ds.operator.trees.selectset.SelectSetAccountNode;
import ds.operator.trees.selectset.SelectSetClientNode;
import ds.operator.trees.selectset.SelectSetOwnerNode;
import ds.operator.trees.selectset.SelectSetRootNode;
import ds.operator.trees.selectset.SelectSetTreeRenderer;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;
import ds.errmsg.Messages;
import ds.pictures.Icons;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class SelectSetDialog extends BaseDialog {

    /**
     * Starts as the value of result. Closing the window without pressing OK therefore still
     * reports cancel.
     */
    static int CANCEL_RESULT = 1;
    /**
     * The result the OK handler sets.
     */
    public static int OK_RESULT = 0;

    private SelectSetTreeRenderer treeRenderer = new SelectSetTreeRenderer();

    ApiClient session;
    // 0 after OK, CANCEL_RESULT otherwise
    public int result = CANCEL_RESULT;
    /**
     * Set from the last selected client node and not cleared when the selection moves to another
     * node type. Only the OK button is disabled then, so these fields can hold an earlier pick.
     */
    public long selectedClientId = 0;
    String selectedParentName;
    public String selectedParentCode;
    public String selectedChildCode;

    public String selectedItemName;


    SelectSetRootNode treeRoot;
    DefaultTreeModel treeModel;
    private boolean openedFromDrill = false;

    private JButton cancelButton;
    private JButton findButton;
    JButton okButton;
    private JScrollPane scrollPane;
    JTree tree;


    /**
     * Builds the tree model from the session with a hidden root. Only one node can be selected at
     * a time.
     */
    public SelectSetDialog(JDialog owner, ApiClient session) {
        super(owner, true);

        this.session = session;
        openedFromDrill = false;
        initComponents();
        SwingUtils.addMinimumSizeListenerWindow(this);

        treeRoot = new SelectSetRootNode(null, this.session);
        treeModel = new DefaultTreeModel(treeRoot);
        tree.setModel(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
    }

    /**
     * Same setup as the other constructor, with a DrillDialog as owner and openedFromDrill set to
     * true.
     */
    public SelectSetDialog(ds.operator.dialogs.drill.DrillDialog owner, ApiClient session, boolean calledByFilterCall) {
        super(owner, true);

        this.session = session;
        openedFromDrill = true;
        initComponents();
        SwingUtils.addMinimumSizeListenerWindow(this);

        treeRoot = new SelectSetRootNode(null, this.session);
        treeModel = new DefaultTreeModel(treeRoot);
        tree.setModel(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
    }

    @Override
    public final String getHelpId() {
        return HelpTopics.SELECT_SET;
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        tree = new JTree();
        okButton = new IconButton();
        cancelButton = new IconButton();
        findButton = new IconButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Messages.get("selectset.title"));
        getContentPane().setLayout(new GridBagLayout());

        scrollPane.setMinimumSize(new Dimension(500, 450));
        scrollPane.setPreferredSize(new Dimension(500, 450));
        scrollPane.setRequestFocusEnabled(false);

        tree.setCellRenderer(treeRenderer);
        // The root is hidden but root handles are shown, so account nodes appear as top-level
        // entries that can be expanded.
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public final void valueChanged(TreeSelectionEvent e) {
                Object o = tree.getLastSelectedPathComponent();
                if (o == null) {
                    okButton.setEnabled(false);
                    return;
                }

                // Account and owner nodes cannot be confirmed. Only a client node enables OK.
                if (!(o instanceof SelectSetClientNode)) {
                    okButton.setEnabled(false);
                    return;
                }

                SelectSetClientNode selectedNode = (SelectSetClientNode) o;

                selectedClientId = selectedNode.clientId;
                // This relies on the tree having exactly three levels. The client's parent is cast
                // to SelectSetOwnerNode and its grandparent to SelectSetAccountNode, and any other
                // parent types throw ClassCastException.
                selectedParentName = ((SelectSetAccountNode) selectedNode.getParent().getParent()).toString();
                selectedParentCode = ((SelectSetAccountNode) selectedNode.getParent().getParent()).code;
                selectedChildCode = ((SelectSetOwnerNode) selectedNode.getParent()).code;
                selectedItemName = selectedNode.toString();
                okButton.setEnabled(true);
            }
        });
        scrollPane.setViewportView(tree);

        GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridwidth = 3;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        gridBagConstraints11.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(scrollPane, gridBagConstraints11);

        okButton.setIcon(Icons.OK);
        okButton.setText(Messages.get("button.ok"));
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // OK is reachable only when enabled, which means a client node was selected and
                // the fields above were filled from it.
                result = OK_RESULT;
                setVisible(false);
                dispose();
            }
        });
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.get("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                result = CANCEL_RESULT;
                setVisible(false);
                dispose();
            }
        });
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(cancelButton, gridBagConstraints1);

        findButton.setIcon(Icons.FIND);
        // The find label comes straight from the OperatorMsg bundle. ResourceBundle.getBundle and
        // getString throw MissingResourceException if the bundle or key is missing.
        ResourceBundle bundle = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
        findButton.setText(bundle.getString("menu.dsclient.find"));
        findButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                ClientSelectDialog2 dialog = new ClientSelectDialog2(SelectSetDialog.this, true, session);
                dialog.setTitle(Messages.get("selectclient.title.find"));
                dialog.setLocationRelativeTo(SelectSetDialog.this);
                // The search dialog is registered only while it is shown and unregistered once
                // show() returns.
                dialogTracker.register(dialog);
                dialog.show();
                dialogTracker.unregister(dialog);

                // Any non-zero result from the search dialog counts as a chosen account.
                if (dialog.getResult() != 0) {
                    AccountItem selectedAccountItem = dialog.getSelectedAccount();

                    SelectSetOwnerNode targetNode = null;

                    long accountid = selectedAccountItem.accountId;
                    String ownerCode = selectedAccountItem.ownerCode;
                    // find the owner node below the account node of the chosen account
                    Enumeration accounts = treeRoot.children();
                    // Linear scan: first the account node with a matching accountId, then its
                    // owner child with an equal code. The outer break stops the scan at the first
                    // owner match.
                    while (accounts.hasMoreElements()) {
                        SelectSetAccountNode current = (SelectSetAccountNode) accounts.nextElement();
                        if (current.accountId == accountid) {
                            Enumeration owners = current.children();
                            while (owners.hasMoreElements()) {
                                SelectSetOwnerNode owner = (SelectSetOwnerNode) owners.nextElement();
                                if (owner.code.equals(ownerCode)) {
                                    targetNode = owner;
                                    break;
                                }
                            }
                            if (targetNode != null) {
                                break;
                            }
                        }
                    }

                    // If nothing matches, the tree selection is left as it was. A match selects an
                    // owner node, not a client node, so OK stays disabled until the user picks a
                    // client below it.
                    if (targetNode != null) {
                        // The path runs from the hidden root to the owner node.
                        // scrollPathToVisible expands the ancestors and scrolls the owner node
                        // into view.
                        TreePath treePath = new TreePath(treeModel.getPathToRoot(targetNode));
                        tree.setSelectionPath(treePath);
                        tree.scrollPathToVisible(treePath);
                    }
                }
            }
        });
        GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(findButton, gridBagConstraints12);

        pack();
    }
}
