/*
 * Modal client picker for one schedule entry. It lists the given client items in a sortable table
 * and preselects the rows whose ids are passed in. It reports back through its package-visible
 * confirmed flag, backupAllCheckBox and selectionTable, which the caller reads after show()
 * returns. A checked checkbox means every client and hides the table, while an unchecked one needs
 * at least one selected row before Select is enabled. The constructor must run jbInit before
 * touching selectionTable, and it attaches the sorter before preselecting so that model rows are
 * mapped to view rows.
 */
package app.operator.schedule.panel;

import widgets.beans.IconButton;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.model.ClientModel;
import ds.pictures.Icons;
import ds.util.SwingUtils;
import ds.util.table.allsorter.RowSorter;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

final public class ScheduleSetDialog extends BaseDialog
{

    /**
     * Holds the client items passed to the constructor. The table reaches it only through
     * clientSorter, so its row indices are model indices.
     */
    ClientModel clientModel = new ClientModel();
    /**
     * Wraps clientModel and is the table's actual model, so callers reading the selection must map
     * view rows back with toModelIndex, as the validation panel does.
     */
    RowSorter clientSorter = new RowSorter(clientModel);

    /**
     * Set to true only by the Select button; closing the window or pressing Cancel leaves it
     * false.
     */
    boolean confirmed = false;

    /**
     * items fills the table, and selectedIds holds Long client ids to preselect, where an empty
     * list means all clients. super always receives true, whatever modal holds.
     */
    public ScheduleSetDialog(JDialog parent, boolean modal,
                             ArrayList items, ArrayList selectedIds)
    {
        super(parent, true);

        // jbInit creates the components used below, so nothing here may run before it; pack then
        // sizes the dialog from the preferred sizes set there.
        jbInit();
        pack();
        setResizable(true);

        selectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        TableColumnModel columnModel = selectionTable.getColumnModel();
        // Widths 20 + 460 add up to the 480 preferred width of the scroll pane, and
        // AUTO_RESIZE_OFF keeps them. This assumes the table exposes at least two columns.
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(1).setPreferredWidth(460);

        // From here on, table rows are view rows of the sorter. Any lookup in clientModel must
        // convert between view and model indices.
        clientSorter.attach(selectionTable);

        // Registered before the preselection below, so each addSelectionInterval there already
        // triggers updateButtons.
        ListSelectionModel rowSel = selectionTable.getSelectionModel();
        rowSel.addListSelectionListener(
            new javax.swing.event.ListSelectionListener()
            {
                public void valueChanged(
                    javax.swing.event.ListSelectionEvent e)
                {
                    updateButtons();
                }
            }
        );

        // Items are loaded before the preselection loop, which searches them by id.
        clientModel.setItems(items);

        confirmed = false;

        SwingUtils.equalizeButtonWidths(new JButton[]{selectButton, cancelButton});

        // Non-empty ids mean a specific client set, so the checkbox is cleared and each id is
        // matched against the model rows. Example: id 7 at model row 3 that sorts to view row 0
        // selects view row 0. An id with no matching row is skipped, and only the first row with
        // an id is selected.
        if (selectedIds.size() > 0)
        {
            backupAllCheckBox.setSelected(false);

            for (int i = 0; i < selectedIds.size(); i++)
            {
                long clientId = ((Long) selectedIds.get(i));

                for (int j = 0; j < clientModel.getRowCount(); j++)
                {
                    if (clientId == clientModel.getItem(j).id)
                    {
                        int k = clientSorter.toViewIndex(j);
                        selectionTable.getSelectionModel().addSelectionInterval(k, k);
                        break;
                    }
                }
            }
        }
        else
        {
            // No ids means the entry applies to all clients, shown by the checked box.
            backupAllCheckBox.setSelected(true);
        }

        // This call brings panel visibility and the Select button in line with the checkbox even
        // when no selection event fired.
        updateButtons();
    }

    /**
     * Runs on checkbox clicks, selection changes and at the end of the constructor. The scroll
     * pane and backupMessagePanel share grid cell (0,1), so only one is made visible. Checked
     * shows the message and always enables Select; unchecked shows the table and enables Select
     * only while a row is selected.
     */
    final void updateButtons()
    {
        if (backupAllCheckBox.isSelected())
        {
            selectButton.setEnabled(true);

            tableScrollPane.setVisible(false);
            backupMessagePanel.setVisible(true);
        }
        else
        {
            backupMessagePanel.setVisible(false);
            tableScrollPane.setVisible(true);

            selectButton.setEnabled(
                selectionTable.getSelectedRowCount() > 0);
        }
    }

    private JPanel placeholderPanel = new JPanel();
    private JButton cancelButton;
    private JButton selectButton;
    private ButtonGroup buttonGroup;

    JCheckBox backupAllCheckBox;
    private JPanel filler;

    private JPanel buttonPanel;
    private JPanel checkBoxPanel;

    private JScrollPane tableScrollPane;
    private JPanel backupMessagePanel;

    JTable selectionTable;

    /**
     * Lays out a two-column GridBag: the checkbox on row 0, the table or message panel on row 1,
     * and the button column at column 1 spanning both rows.
     */
    private void jbInit()
    {
        selectButton = new IconButton();
        cancelButton = new IconButton();
        buttonGroup = new ButtonGroup();
        buttonPanel = new JPanel();
        checkBoxPanel = new JPanel();
        backupAllCheckBox = new JCheckBox();
        filler = new JPanel();
        tableScrollPane = new JScrollPane();
        selectionTable = new JTable();
        backupMessagePanel = new JPanel();

        setTitle(Messages.getMessage("schedule.validation.set.title"));
        setName("ScheduleSetDialog");

        // Closing through the window frame only hides the dialog and leaves confirmed false, the
        // same result as Cancel.
        addWindowListener(new
            WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    setVisible(false);
                }
            }
        );

        getContentPane().setLayout(new GridBagLayout());

        checkBoxPanel.setLayout(new GridBagLayout());

        backupAllCheckBox.setSelected(true);

        // This label comes straight from the OperatorMsg resource bundle, while the title and
        // button texts go through Messages.getMessage.
        ResourceBundle bundle = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
        backupAllCheckBox.setText(
                            bundle.getString("schedule.validation.backup.all.label"));
        backupAllCheckBox.addActionListener(new
            ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateButtons();
                }
            }
        );
        checkBoxPanel.add(
            backupAllCheckBox, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                      new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(
            checkBoxPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                  new Insets(5, 5, 5, 5), 0, 0));

        tableScrollPane.setPreferredSize(new Dimension(480, 400));
        // The table shows the sorter, not clientModel, so its row indices are view indices.
        selectionTable.setModel(clientSorter);
        selectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        selectionTable.setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableScrollPane.getViewport().add(selectionTable, null);
        getContentPane().add(tableScrollPane,
                             new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(5, 5, 5, 5),
                                                    0, 0));

        buttonPanel.setLayout(new GridBagLayout());
        selectButton.setIcon(Icons.SELECT);
        selectButton.setText(Messages.getMessage("button.select"));
        selectButton.addActionListener(new
            ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    confirmed = true;
                    setVisible(false);
                }
            }
        );
        buttonPanel.add(selectButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                             GridBagConstraints.CENTER,
                                                             GridBagConstraints.NONE,
                                                             new Insets(5, 0, 5, 0),
                                                             0, 0));
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getMessage("button.cancel"));
        cancelButton.addActionListener(new
            ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setVisible(false);
                }
            }
        );
        buttonPanel.add(cancelButton,
                        new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 0, 5, 0),
                                               0, 0));
        // The filler takes all the vertical weight in the button column, which pushes Select and
        // Cancel to the top.
        buttonPanel.add(filler, new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                                       GridBagConstraints.CENTER,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 0, 0, 0),
                                                       0, 0));
        // A gridheight of 2 places the button column beside both the checkbox row and the table
        // row.
        getContentPane().add(buttonPanel,
                             new GridBagConstraints(1, 0, 1, 2, 0, 0,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.VERTICAL,
                                                    new Insets(5, 0, 5, 5),
                                                    0, 0));
        // Uses fill NONE and no insets, so the message panel is centered in the space the table
        // would take.
        getContentPane().add(backupMessagePanel,
                             new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                                    GridBagConstraints.CENTER,
                                                    GridBagConstraints.NONE,
                                                    new Insets(0, 0, 0, 0),
                                                    0, 0));

    }

    @Override
    final public String getHelpId()
    {
        return HelpTopics.SCHEDULE_SET; 
    }

}
