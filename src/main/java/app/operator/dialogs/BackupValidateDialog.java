package app.operator.dialogs;

import ds.api.BackupRequest;
import ds.api.BackupSet;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.locale.NumberFormats;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Shows the backup sets the server found for an initial backup at the chosen path, all selected;
 * the user may leave some out. validate() keeps the selected ones in the request.
 */
public final class BackupValidateDialog extends BaseDialog {

    private final ArrayList sets;
    public JList setList;

    public BackupValidateDialog(DSOperator owner, boolean modal, ApiClient api, BackupRequest request) {
        super(owner, true);
        setTitle(Messages.getString("initialbackup.title"));
        sets = new ArrayList(request.items);
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < sets.size(); i++) {
            BackupSet set = (BackupSet) sets.get(i);
            model.addElement(Messages.format("initialbackup.set", set.name,
                    NumberFormats.getFormat().format(set.fileCount),
                    NumberFormats.getFormat().format(set.size / (1024L * 1024L))));
        }
        setList = new JList(model);
        setList.setSelectionInterval(0, model.getSize() - 1);
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, new javax.swing.JLabel(Messages.format("initialbackup.found", request.path)), false);
        JScrollPane scroll = new JScrollPane(setList);
        scroll.setPreferredSize(new java.awt.Dimension(360, 140));
        FormRows.line(getContentPane(), 1, scroll, true);
        JButton ok = FormRows.button("button.continue", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        ok.addActionListener(e -> close(1));
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 2, ok, cancel);
        pack();
    }

    /**
     * After Continue: leaves the selected sets in request.items and their total size in maxSize;
     * true when at least one set is left.
     */
    public boolean validate(BackupRequest request) {
        if (getResult() != 1) {
            return false;
        }
        request.items.clear();
        request.maxSize = 0L;
        int[] rows = setList.getSelectedIndices();
        for (int i = 0; i < rows.length; i++) {
            BackupSet set = (BackupSet) sets.get(rows[i]);
            request.items.add(set);
            request.maxSize += set.size;
        }
        return request.items.size() > 0;
    }

    private void close(int code) {
        setResult(code);
        setVisible(false);
        dispose();
    }
}
