/*
 * Shows the hardware ids passed in, and the user picks one to reset. Reset is enabled only while a
 * row is selected. It stores the chosen value as text in selectedHardware and sets result 1.
 * Cancel sets result 0, and selectedHardware stays an empty string unless Reset is pressed.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the hardware ids a client is bound to; the one picked is reset. result is 1 after Reset
 * with selectedHardware set.
 */
public final class ResetHardwareDialog extends BaseDialog {

    public int result;
    public String selectedHardware = "";
    public JList hardwareList;

    public ResetHardwareDialog(DSOperator owner, boolean modal, ArrayList hardware) {
        super(owner, true);
        setTitle(Messages.getString("resethardware.title"));
        // toArray copies the list into a new array, so later changes to hardware do not show up in
        // the list.
        hardwareList = new JList(hardware.toArray());
        hardwareList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().setLayout(new GridBagLayout());
        FormRows.line(getContentPane(), 0, new javax.swing.JLabel(Messages.getString("resethardware.prompt")), false);
        JScrollPane scroll = new JScrollPane(hardwareList);
        scroll.setPreferredSize(new java.awt.Dimension(320, 120));
        FormRows.line(getContentPane(), 1, scroll, true);
        final JButton reset = FormRows.button("button.reset", Icons.OK);
        JButton cancel = FormRows.button("button.cancel", Icons.CANCEL);
        // Reset starts disabled because nothing is selected yet; the listener below enables it
        // whenever the selected index is 0 or more.
        reset.setEnabled(false);
        hardwareList.addListSelectionListener(e -> reset.setEnabled(hardwareList.getSelectedIndex() >= 0));
        reset.addActionListener(e -> {
            // String.valueOf stores the element's toString text.
            selectedHardware = String.valueOf(hardwareList.getSelectedValue());
            close(1);
        });
        cancel.addActionListener(e -> close(0));
        FormRows.buttons(getContentPane(), 2, reset, cancel);
        pack();
    }

    private void close(int code) {
        result = code;
        setVisible(false);
        dispose();
    }
}
