/*
 * Lets the user pick a folder on the server by browsing a listing fetched through the API client.
 * Each call to open() sends a DirectoryList request and, on success, refills two parallel
 * collections: the short names shown in the list and the full paths behind them. Double clicks and
 * the Up button both route through open(), so the open folder only changes after a successful
 * listing. The caller shows the modal dialog and, once it returns, reads result and getPath().
 */
package app.operator.dialogs.panels;

import ds.api.DirectoryList;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Browses the folders of the server: the roots first, a double click opens a folder, Up goes to
 * the parent. result is 1 after Select; getPath() is then the selected folder, or the open one
 * when none is selected.
 */
public final class PathBrowserDialog extends BaseDialog {

    /**
     * Starts at 0 and is set only by close(): 1 from Select, 0 from Cancel.
     */
    public int result;
    public JLabel folderLabel = new JLabel();
    public JList folderList;
    public JButton upButton = new JButton(Messages.getString("pathbrowser.up"));
    /**
     * Parallel to paths: entry i shows the last name of paths[i], so both are cleared and refilled
     * together.
     */
    private final DefaultListModel names = new DefaultListModel();
    private final List<String> paths = new ArrayList<String>();
    private final ApiClient api;
    /**
     * The folder currently listed; "" stands for the list of roots.
     */
    private String folder = "";

    /** sessionId: the session of the dialog that browses (the listing is the same for every session). */
    public PathBrowserDialog(Dialog owner, ApiClient api, long sessionId) {
        super(owner, true);
        this.api = api;
        setTitle(Messages.getString("pathbrowser.title"));
        folderList = new JList(names);
        folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first click of a double click already selects the item, so the selected index is the
        // one double clicked; the i >= 0 check covers an empty list.
        folderList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int i = folderList.getSelectedIndex();
                if (e.getClickCount() == 2 && i >= 0) {
                    open(paths.get(i));
                }
            }
        });
        // Up is disabled at the roots, so this opens a real parent, for example "C:\a" to "C:\" or
        // "C:\" to "".
        upButton.addActionListener(e -> open(parentOf(folder)));
        JButton select = new IconButton();
        select.setIcon(Icons.SELECT);
        select.setText(Messages.getString("button.select"));
        select.addActionListener(e -> close(1));
        JButton cancel = new IconButton();
        cancel.setIcon(Icons.CANCEL);
        cancel.setText(Messages.getString("button.cancel"));
        cancel.addActionListener(e -> close(0));

        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(folderLabel, BorderLayout.CENTER);
        top.add(upButton, BorderLayout.EAST);
        JScrollPane scroll = new JScrollPane(folderList);
        scroll.setPreferredSize(new Dimension(360, 220));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(select);
        buttons.add(cancel);
        JPanel main = new JPanel(new BorderLayout(0, 6));
        main.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        main.add(top, BorderLayout.NORTH);
        main.add(scroll, BorderLayout.CENTER);
        main.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(main);
        // Filling the roots before pack() lets the label's text count in the dialog's size.
        open("");
        pack();
    }

    /** Lists the folders inside path ("" = the roots) and makes it the open folder. */
    public void open(String path) {
        // On an API error (showApiError returns 1) it returns before touching any state, so the
        // previous folder stays listed; exceptions are logged and not passed on.
        try {
            DirectoryList list = new DirectoryList();
            list.folder = path;
            api.execute(list, DirectoryList.LIST);
            if (MessageDialogs.showApiError(this, list) == 1) {
                return;
            }
            folder = path;
            names.clear();
            paths.clear();
            for (int i = 0; i < list.items.size(); i++) {
                // The server gives full paths: they are kept for open() and getPath(), while only
                // the last name is shown.
                String child = list.getDirectory(i).name;
                paths.add(child);
                names.addElement(lastName(child));
            }
            folderLabel.setText(path.length() == 0 ? Messages.getString("pathbrowser.roots") : path);
            upButton.setEnabled(path.length() > 0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns the selected entry's full path, else the open folder, which is "" at the roots with
     * nothing selected.
     */
    public String getPath() {
        int i = folderList.getSelectedIndex();
        return i >= 0 ? paths.get(i) : folder;
    }

    /** "C:\a\b" -> "b"; a root ("C:\", "/") is shown whole. */
    private static String lastName(String path) {
        String s = strip(path);
        int i = Math.max(s.lastIndexOf('\\'), s.lastIndexOf('/'));
        return i < 0 || i == s.length() - 1 ? path : s.substring(i + 1);
    }

    /** "C:\a\b" -> "C:\a", "C:\a" -> "C:\", "/a" -> "/", a root -> "". */
    private static String parentOf(String path) {
        String s = strip(path);
        int i = Math.max(s.lastIndexOf('\\'), s.lastIndexOf('/'));
        if (i < 0) {
            return "";
        }
        return i == 0 || s.charAt(i - 1) == ':' ? s.substring(0, i + 1) : s.substring(0, i);
    }

    /**
     * Removes every trailing '\' or '/', so "a//" becomes "a" and "/" becomes "".
     */
    private static String strip(String path) {
        String s = path;
        while (s.endsWith("\\") || s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * result is set before hiding, because hiding ends the caller's modal setVisible(true) and the
     * caller then reads it.
     */
    private void close(int code) {
        result = code;
        setVisible(false);
        dispose();
    }
}
