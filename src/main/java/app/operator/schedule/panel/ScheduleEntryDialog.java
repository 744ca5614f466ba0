/*
 * Lets the user pick one or more schedule entries from a sortable table. The given items go into a
 * ScheduleModel, which the table shows through a RowSorter. Select stays disabled until at least
 * one row is selected. Select, Cancel and closing the window all just hide the modal dialog, so
 * the caller's setVisible(true) returns and the caller decides by confirmed.
 */
package app.operator.schedule.panel;

import widgets.beans.IconButton;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.schedule.model.ScheduleModel;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * Modal dialog for choosing schedule entries to link. confirmed is true only after Select; the
 * caller reads the selected rows of selectionTable and disposes the dialog.
 */
final public class ScheduleEntryDialog extends BaseDialog
{

    ScheduleModel scheduleModel = new ScheduleModel();
    /**
     * The table's model is this sorter, not scheduleModel directly.
     */
    RowSorter scheduleSorter = new RowSorter(scheduleModel);

    /**
     * Stays false after Cancel or closing the window.
     */
    boolean confirmed = false;

    JTable selectionTable = new JTable();
    private JButton selectButton = new IconButton();
    private JButton cancelButton = new IconButton();

    public ScheduleEntryDialog(JDialog parent, boolean modal, ArrayList items)
    {
        super(parent, true);
        setTitle(Messages.getMessage("schedule.entry.title"));
        setName("ScheduleEntryDialog");
        // Closing the window only hides it, like Cancel, so the caller still gets control back and
        // disposes the dialog itself.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setPreferredSize(new Dimension(480, 300));
        selectionTable.setModel(scheduleSorter);
        // With auto resize off, the preferred widths set below hold, and the scroll pane scrolls
        // sideways when the columns are wider.
        selectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        selectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableScrollPane.setViewportView(selectionTable);
        getContentPane().add(tableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        selectButton.setIcon(Icons.SELECT);
        selectButton.setText(Messages.getMessage("button.select"));
        selectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Set before hiding, because hiding returns control to the caller, who reads it
                // next.
                confirmed = true;
                setVisible(false);
            }
        });
        buttonPanel.add(selectButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getMessage("button.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        buttonPanel.add(cancelButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
        // This empty filler has weight 1 and takes up the leftover height, keeping the two buttons
        // at the top of their column.
        buttonPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(5, 0, 5, 5), 0, 0));
        pack();
        setResizable(true);

        // The model must have at least four columns, or getColumn throws; the widths total 460,
        // within the 480 pixel wide scroll pane.
        TableColumnModel columnModel = selectionTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(1).setPreferredWidth(180);
        columnModel.getColumn(2).setPreferredWidth(80);
        columnModel.getColumn(3).setPreferredWidth(180);
        scheduleSorter.attach(selectionTable);

        // Select is enabled only while at least one row is selected, and it is disabled again when
        // the selection is cleared.
        selectionTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
        {
            public void valueChanged(javax.swing.event.ListSelectionEvent e)
            {
                selectButton.setEnabled(selectionTable.getSelectedRowCount() > 0);
            }
        });
        // The model is filled after the table, sorter and listener are in place.
        scheduleModel.setItems(items);
        // Done after filling, since nothing is selected at the start, so Select starts disabled.
        selectButton.setEnabled(false);
        SwingUtils.equalizeButtonWidths(new JButton[]{selectButton, cancelButton});
    }

    /**
     * Tells the dialog which help topic to use.
     */
    @Override
    final public String getHelpId()
    {
        return HelpTopics.SCHEDULE_VALIDATION;
    }
}
