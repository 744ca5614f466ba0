/*
 * Builds a modal, read-only view of one backup item. The constructor lays out four non-editable
 * text rows and a scrolling list. It then calls load, which asks the server for the client's
 * level-2 tree entries and fills the rows and list before pack sizes the window. Only entries
 * whose entryId equals itemId are used. Each matching entry writes the three fields again and adds
 * one list line, so the last match decides the fields. Server errors go through MessageDialogs and
 * exceptions are logged, and either way the dialog still opens with whatever was filled so far.
 */
package app.operator.dialogs;

import ds.api.TreeEntry;
import ds.api.TreeListRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.locale.NumberFormats;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The details of one backup item of a client: its category, folder, whether it is read-only and
 * the entries it holds with their sizes, as the server lists the client's items.
 */
public final class ItemDialog extends BaseDialog {

    /**
     * Each of these is created by the static field() helper, so it is a 24-column text field the
     * user cannot edit.
     */
    public JTextField clientField = field();
    public JTextField categoryField = field();
    public JTextField folderField = field();
    public JTextField readOnlyField = field();
    public DefaultListModel entries = new DefaultListModel();

    public ItemDialog(DSOperator owner, boolean modal, String client, long itemId, ApiClient api) {
        super(owner, true);
        setTitle(Messages.getString("itemdetails.title"));
        clientField.setText(client);
        getContentPane().setLayout(new GridBagLayout());
        FormRows.row(getContentPane(), 0, "itemdetails.client", clientField);
        FormRows.row(getContentPane(), 1, "itemdetails.category", categoryField);
        FormRows.row(getContentPane(), 2, "itemdetails.folder", folderField);
        FormRows.row(getContentPane(), 3, "itemdetails.readonly", readOnlyField);
        JScrollPane scroll = new JScrollPane(new JList(entries));
        scroll.setPreferredSize(new java.awt.Dimension(360, 120));
        FormRows.line(getContentPane(), 4, scroll, true);
        JButton close = FormRows.button("button.close", Icons.CLOSE);
        close.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        FormRows.buttons(getContentPane(), 5, close);
        // load must run before pack so the window is sized to the filled-in text and list lines.
        load(api, client, itemId);
        pack();
    }

    private static JTextField field() {
        JTextField f = new JTextField(24);
        f.setEditable(false);
        return f;
    }

    /** The client's level-2 entries of this item: category in code, size in customerId, read-only in quantity. */
    private void load(ApiClient api, String client, long itemId) {
        try {
            TreeListRequest request = new TreeListRequest();
            request.level = 2;
            request.productName = client;
            api.execute(request, TreeListRequest.TYPE);
            // A return of 1 from showApiError ends loading early, leaving the category, folder and
            // read-only rows blank and the list empty.
            if (MessageDialogs.showApiError(this, request) == 1) {
                return;
            }
            for (int i = 0; i < request.items.size(); i++) {
                TreeEntry entry = (TreeEntry) request.items.get(i);
                // The request lists every level-2 entry of the client, so entries belonging to
                // other items are skipped here.
                if (entry.entryId == itemId) {
                    categoryField.setText(entry.code);
                    folderField.setText(entry.name);
                    // A non-zero quantity shows the yes-button text and zero shows the no-button
                    // text, each with its ^ characters removed.
                    readOnlyField.setText(Messages.getString(entry.quantity != 0L ? "button.yes" : "button.no").replace("^", ""));
                    // Each matching entry adds one line built from its displayName and customerId,
                    // with the number written by the shared locale number format.
                    entries.addElement(Messages.format("itemdetails.entry", entry.displayName,
                            NumberFormats.getFormat().format(entry.customerId)));
                }
            }
        } catch (Exception e) {
            // Any exception is logged rather than shown, and the dialog still opens.
            ErrorLogger.log(e);
        }
    }
}
