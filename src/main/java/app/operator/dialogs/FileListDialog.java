/*
 * Shows the files of a backup item in a scrollable FileList with a single Close button. The caller
 * fills the list through setFiles, which replaces the whole contents, and Close hides and disposes
 * the dialog without recording a result.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The files of a backup item; the caller hands the server's file records to fileList.
 */
public final class FileListDialog extends BaseDialog {

    /** A list of the file names of a backup item. */
    public static final class FileList extends JList {

        private final DefaultListModel model = new DefaultListModel();

        public FileList() {
            setModel(model);
        }

        /**
         * Clears the list and adds String.valueOf of each element in order, so a null entry
         * appears as the text null. files must not be null.
         */
        public void setFiles(List files) {
            model.clear();
            for (int i = 0; i < files.size(); i++) {
                model.addElement(String.valueOf(files.get(i)));
            }
        }
    }

    public FileList fileList = new FileList();

    public FileListDialog(DSOperator owner, boolean modal) {
        super(owner, true);
        setTitle(Messages.getString("filelist.title"));
        getContentPane().setLayout(new GridBagLayout());
        JScrollPane scroll = new JScrollPane(fileList);
        scroll.setPreferredSize(new Dimension(360, 200));
        FormRows.line(getContentPane(), 0, scroll, true);
        JButton close = FormRows.button("button.close", Icons.CLOSE);
        // Hides the dialog and then disposes it; no result code is set.
        close.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        FormRows.buttons(getContentPane(), 1, close);
        pack();
    }
}
