/*
 * Shows a dialog that lists directory names fetched from the server through the given ApiClient
 * and lets the user pick one. The constructor builds the layout, records the packed size as a
 * floor for resizing, and then loads the list once. The list allows a single selection, and Select
 * is enabled only while a row is chosen. Select and Close both hide and dispose the dialog and
 * differ only in the result flag, which getSelectedDirectory reads afterwards to decide whether to
 * return the chosen name.
 */
package app.operator.dialogs;

import ds.api.DirectoryList;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import widgets.beans.InfoPanel;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.help.HelpTopics;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.UtilException;
import ds.util.windows.BaseDialog;
import ds.util.windows.MainWindow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog for selecting a directory.
 */
public final class SelectDirectoryDialog extends BaseDialog {

    private JScrollPane          listScroll    = new JScrollPane();
    JList                        directoryList = new JList();
    private JPanel               buttonPanel   = new JPanel();
    private JPanel               spacerPanel   = new JPanel();
    JButton                      selectButton  = new IconButton();
    private JButton              closeButton   = new IconButton();
    private InfoPanel            messageLabel  = new InfoPanel();

    /**
     * Guards the Select and Close handlers: each acquires it before acting, and if acquire throws
     * UtilException the handler returns without changing result. The finally block calls release
     * in either case.
     */
    BusyGuard                    busyGuard     = new BusyGuard();
    /**
     * Packed size captured in the constructor; the resize handler uses it as the smallest allowed
     * width and height.
     */
    Dimension                    minimumSize;
    // 1 = OK, 0 = cancel
    int                          result        = 0;

    /**
     * Used once, by loadDirectories during construction.
     */
    private ApiClient            apiClient;

    /** Creates new form SelectDirectoryDialog */
    public SelectDirectoryDialog(MainWindow owner, boolean modal,
            ApiClient apiClient) {
        // Call the BaseDialog constructor.
        super(owner, true);
        // Titles and button labels come from this bundle; a missing key makes getString throw
        // MissingResourceException and the constructor fails.
        ResourceBundle res = ResourceBundle
                .getBundle("ds/errmsg/OperatorMsg");

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(res.getString("clientshotfix.selectdirectory.title"));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent e) {
                formComponentResized(e);
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        listScroll.setMinimumSize(new Dimension(300, 200));
        listScroll.setPreferredSize(new Dimension(320, 200));
        directoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        directoryList
                .addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        directoryListValueChanged(evt);
                    }
                });

        listScroll.setViewportView(directoryList);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The list spans both grid columns of row 0 and takes all extra space in both directions,
        // so resizing grows the list rather than the buttons.
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(listScroll, constraints);
        buttonPanel.setMinimumSize(new java.awt.Dimension(100, 26));
        buttonPanel.setPreferredSize(new java.awt.Dimension(220, 26));
        buttonPanel.setLayout(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        // The spacer in column 0 holds all the horizontal weight, pushing Select and Close to the
        // right edge of the button panel.
        buttonPanel.add(spacerPanel, constraints);
        selectButton.setIcon(Icons.okIcon);
        selectButton.setText(res.getString("button.select"));
        selectButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectButtonActionPerformed(e);
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(selectButton, constraints);
        closeButton.setIcon(Icons.closeIcon);
        closeButton.setText(res.getString("button.close"));
        closeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                closeButtonActionPerformed(e);
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(closeButton, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        getContentPane().add(messageLabel, constraints);

        pack();
        // The client must be stored before loadDirectories runs, because that method is the first
        // code to use it.
        this.apiClient = apiClient;
        pack();
        // The packed size becomes the floor that formComponentResized enforces.
        minimumSize = getSize();
        loadDirectories();
        // setListData installs a new list model with nothing selected, so Select normally starts
        // disabled until the user picks a row.
        selectButton.setEnabled(directoryList.getSelectedIndex() >= 0);
    }

    @Override
    public final String getHelpTopic() {
        return HelpTopics.selectDirectoryTopic;
    }

    /** The directory chosen with Select, or null. */
    public final String getSelectedDirectory() {
        // The list keeps its selection after dispose, so the name can still be read here. A result
        // of 0 (Close, or closing the window, which leaves result at 0) yields null even if a row
        // is highlighted.
        return result == 1 ? (String) directoryList.getSelectedValue() : null;
    }

    /**
     * Fetches the directory list into a fresh DirectoryList, reports API errors through
     * MessageDialogs and logs any exception. It then fills the list with each item's name in the
     * order the server returned them.
     */
    private void loadDirectories() {
        // Populate the retrieve object.
        DirectoryList response = new DirectoryList();
        try {
            apiClient.send(response, DirectoryList.request);
            MessageDialogs.showApiError(this, response);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            busyGuard.release();
        }
        // Names are gathered into a Vector because setListData takes one; an empty response gives
        // an empty list.
        Vector execDirectories = new Vector();
        for (int i = 0; i < response.items.size(); i++) {
            execDirectories.addElement(response.getDirectory(i).name);
        }
        directoryList.setListData(execDirectories);
    }

    private void formComponentResized(ComponentEvent evt) {
        // Keep the dialog from shrinking below its packed size.
        Dimension size = getSize();
        // Example: with a floor of 340x260 and a drag to 300x400, only the width is raised, giving
        // 340x400. The resize event that setSize causes then passes this check, so no further
        // setSize follows.
        if (size.height < minimumSize.height || size.width < minimumSize.width) {
            if (size.height < minimumSize.height) {
                size.height = minimumSize.height;
            }
            if (size.width < minimumSize.width) {
                size.width = minimumSize.width;
            }
            setSize(size);
        }
    }
    
    private void selectButtonActionPerformed(ActionEvent evt) {
        try {
            busyGuard.acquire();
            // Set before dispose so that getSelectedDirectory sees 1 once the caller resumes.
            result = 1;
            setVisible(false);
            dispose();
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        try {
            busyGuard.acquire();
            result = 0;
            setVisible(false);
            dispose();
        } catch (UtilException e) {
            return;
        } finally {
            busyGuard.release();
        }
    }
    /**
     * Runs on every selection change, including a cleared selection, so Select tracks whether any
     * row is chosen.
     */
    private void directoryListValueChanged(ListSelectionEvent evt) {
        boolean selected = directoryList.getSelectedIndex() >= 0;
        selectButton.setEnabled(selected);
    }
}
