/*
 * Shows a list of clients in a table where several can be selected, and records whether the user
 * confirmed that selection. The constructor builds the layout, wires the buttons, loads clientList
 * into clientModel and then sets the select button's state. Select sets selectionConfirmed and
 * hides the dialog. Cancel and the window's close box only hide it. Callers read
 * selectionConfirmed and the table selection once the dialog is hidden. Select-all and
 * unselect-all change only the table selection. Each selection change goes through
 * updateSelectButton, so Select is enabled only while at least one row is selected.
 */
package app.operator.schedule.panel;

import widgets.beans.IconButton;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.model.ClientScheduleModel;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * This class displays a list of clients in a table so that one or more can
 * be chosen.
 * </p>
 */
public final class ScheduleClientDialog extends BaseDialog {

    /* 
     * Variable declaration 
     */
    ClientScheduleModel clientModel = new ClientScheduleModel();
    /**
     * The table's model is this sorter, wrapped around clientModel, so the table's row indices
     * follow sorted order; they must be converted before indexing clientModel directly.
     */
    RowSorter clientSorter = new RowSorter(clientModel);

    /**
     * Becomes true only through the Select button. Cancel and closing the window leave it
     * unchanged, and only the constructor sets it back to false.
     */
    boolean selectionConfirmed = false;

    private ButtonGroup buttonGroup;
    private IconButton selectAllButton;
    private IconButton unselectAllButton;
    private JScrollPane scrollPane;
    JTable table;
    private JPanel selectionPanel;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton selectButton;
    private JPanel spacerPanel;
    private JPanel basePanel;

    
    /**
     * Constructor.
     * 
     * @param parent the parent of this dialog
     * @param modal not used; the dialog is always modal
     * @param clientList list of clients that can be chosen
     */
    public ScheduleClientDialog(JDialog parent, boolean modal, ArrayList clientList) {
        super(parent, true);
        this.setTitle(Messages.getString("schedule.validation.client.title"));
        this.setName("ScheduleClientDialog");
        // Create the dialog frame.
        basePanel = new JPanel();
        buttonGroup = new ButtonGroup();
        scrollPane = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        selectButton = new IconButton();
        cancelButton = new IconButton();
        spacerPanel = new JPanel();
        selectionPanel = new JPanel();
        selectAllButton = new IconButton();
        unselectAllButton = new IconButton();
        // Closing the window behaves like Cancel: the dialog is hidden and selectionConfirmed
        // keeps its value.
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ScheduleClientDialog.this.setVisible(false);
            }
        });
        this.getContentPane().setLayout(new GridBagLayout());
        // The preferred size, together with pack below, sets the dialog's initial size. Resizing
        // is allowed later and the weighted scroll pane takes up any extra space.
        scrollPane.setPreferredSize(new Dimension(330, 400));
        table.setModel(clientSorter);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        scrollPane.setViewportView(table);
        GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
        scrollPaneConstraints.gridx = 0;
        scrollPaneConstraints.gridy = 0;
        scrollPaneConstraints.fill = GridBagConstraints.BOTH;
        scrollPaneConstraints.weightx = 1.0;
        scrollPaneConstraints.weighty = 1.0;
        scrollPaneConstraints.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(scrollPane,
                scrollPaneConstraints);
        buttonPanel.setLayout(new GridBagLayout());
        selectButton.setIcon(Icons.SELECT);
        selectButton.setText(Messages.getString("button.select"));
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            // Select can only be clicked while updateSelectButton has enabled it, so a confirmed
            // result always comes with at least one selected row.
            public void actionPerformed(ActionEvent ev) {
                // Set result flag.
                selectionConfirmed = true;
                ScheduleClientDialog.this.setVisible(false);
            }
        });
        GridBagConstraints selectButtonConstraints = new GridBagConstraints();
        selectButtonConstraints.gridx = 0;
        selectButtonConstraints.gridy = 0;
        selectButtonConstraints.insets = new Insets(5, 0, 5, 0);
        buttonPanel.add(selectButton,
                selectButtonConstraints);
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getString("button.cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                ScheduleClientDialog.this.setVisible(false);
            }
        });
        GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
        cancelButtonConstraints.gridx = 0;
        cancelButtonConstraints.gridy = 1;
        cancelButtonConstraints.insets = new Insets(5, 0, 5, 0);
        buttonPanel.add(cancelButton,
                cancelButtonConstraints);
        // Nothing is placed in row 2, and this weighted spacer in row 3 absorbs the extra height,
        // so Select and Cancel stay together at the top of the button column.
        GridBagConstraints spacerPanelConstraints = new GridBagConstraints();
        spacerPanelConstraints.gridx = 0;
        spacerPanelConstraints.gridy = 3;
        spacerPanelConstraints.weightx = 1.0;
        spacerPanelConstraints.weighty = 1.0;
        buttonPanel.add(spacerPanel,
                spacerPanelConstraints);
        // The button column spans both content rows, next to the table and the selection buttons
        // below it, and stretches vertically to their combined height.
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 1;
        buttonPanelConstraints.gridy = 0;
        buttonPanelConstraints.gridheight = 2;
        buttonPanelConstraints.fill = GridBagConstraints.VERTICAL;
        buttonPanelConstraints.insets = new Insets(5, 0, 5, 5);
        this.getContentPane().add(buttonPanel,
                buttonPanelConstraints);
        selectionPanel.setLayout(new GridBagLayout());
        selectAllButton.setIcon(Icons.SELECT_ALL);
        selectAllButton.setText(Messages.getString("button.selectall.e"));
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Selecting all rows fires a selection event, which enables Select. On an empty
                // table nothing is selected, so Select stays disabled.
                table.selectAll();
            }
        });
        GridBagConstraints selectAllButtonConstraints = new GridBagConstraints();
        selectAllButtonConstraints.gridx = 0;
        selectAllButtonConstraints.gridy = 0;
        selectAllButtonConstraints.weightx = 1.0;
        selectionPanel.add(selectAllButton,
                selectAllButtonConstraints);
        unselectAllButton.setIcon(Icons.UNSELECT_ALL);
        unselectAllButton.setText(Messages.getString("button.unselectall"));
        unselectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Clearing the selection fires a selection event, which disables Select again
                // through updateSelectButton.
                table.clearSelection();
            }
        });
        GridBagConstraints unselectAllButtonConstraints = new GridBagConstraints();
        unselectAllButtonConstraints.gridx = 1;
        unselectAllButtonConstraints.gridy = 0;
        unselectAllButtonConstraints.weightx = 1.0;
        selectionPanel.add(unselectAllButton,
                unselectAllButtonConstraints);
        GridBagConstraints selectionPanelConstraints = new GridBagConstraints();
        selectionPanelConstraints.gridx = 0;
        selectionPanelConstraints.gridy = 1;
        selectionPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        selectionPanelConstraints.insets = new Insets(0, 5, 5, 5);
        this.getContentPane().add(selectionPanel,
                selectionPanelConstraints);
        // pack runs before the column widths are set, so the initial window size comes from the
        // scroll pane's preferred size and not from the column widths.
        pack();
        this.setResizable(true);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // This needs at least two columns in the model, since JTable's column model throws for a
        // missing index.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);

        // Install is called after setModel, so the sorter is attached to the table that already
        // shows it as its model.
        clientSorter.install(table);

        // Event listener for changing table selection.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent ev) {
                // Every selection change, including changes made by the two selection buttons,
                // recalculates whether Select is enabled.
                updateSelectButton();
            }
        });

        // Insert client list into table.
        clientModel.load(clientList);

        // This is set again after loading, so the dialog always starts unconfirmed, whatever
        // happened while the list was loaded.
        selectionConfirmed = false;

        // Give the buttons of each group equal widths.
        SwingUtils.equalizeButtonWidths(new JButton[] { selectButton, cancelButton });
        // Each group is equalized on its own, so Select and Cancel match each other, and Select
        // All and Unselect All match each other, without the two pairs affecting one another.
        SwingUtils.equalizeButtonWidths(new JButton[] { selectAllButton, unselectAllButton });

        // Disable select button if no row has been selected.
        updateSelectButton();

    }

    /**
     * Enables the select button only while rows are selected in the table.
     */
    final void updateSelectButton() {
        // For example, with three rows selected the count is 3 and Select is enabled. After
        // Unselect All the count is 0 and Select is disabled.
        selectButton.setEnabled(table.getSelectedRowCount() > 0);
    }
    
    @Override
    public final String getHelpId() {
        // This returns the help topic for this dialog through the BaseDialog hook.
        return HelpTopics.SCHEDULE_CLIENT;
    }    
}
