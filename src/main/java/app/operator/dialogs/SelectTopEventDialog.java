/*
 * Asks what to do after a search found rowCount rows: show the first N, stop, or show all. The
 * result is preset to 2, and closing the window also closes with 2, so any exit other than OK
 * means stop. OK returns 1 while the top radio is selected and 3 otherwise; with 1, the caller
 * reads N from getTopCount. The count field starts at 2000 with rowCount as its maximum. It is
 * enabled only while the top radio is selected, and Enter triggers OK because OK is the default
 * button.
 */
package app.operator.dialogs;

import ds.errmsg.Messages;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;
import widgets.beans.IconButton;
import widgets.beans.NumericField;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks what to do with a search that found more rows than the table should hold: show only the
 * first ones (result 1, getTopCount()), stop the search (result 2, also on window close), or show
 * all (result 3).
 */
public final class SelectTopEventDialog extends BaseDialog {

    JRadioButton topRadio = new JRadioButton();
    JRadioButton allRadio = new JRadioButton();
    NumericField topField = new NumericField();
    JButton okButton = new IconButton();
    JButton cancelButton = new IconButton();

    public SelectTopEventDialog(Dialog owner, boolean modal, long rowCount) {
        super(owner, true);
        setTitle(Messages.getString("SelectTopEvent.title"));
        // The preset result means stop, covering any path that never reaches close.
        setResult(2);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window by its frame counts the same as Cancel.
                close(2);
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(8, 8, 4, 8);
        getContentPane().add(new JLabel(Messages.format("SelectTopEvent.found", Long.valueOf(rowCount))), c);

        ButtonGroup group = new ButtonGroup();
        group.add(topRadio);
        group.add(allRadio);
        topRadio.setText(Messages.getString("SelectTopEvent.top"));
        topRadio.setSelected(true);
        allRadio.setText(Messages.getString("SelectTopEvent.all"));
        // The field accepts at most 10 digits, and its maximum is set before the default of 2000.
        topField.setMaxDigits(10);
        topField.setMaximum(rowCount);
        topField.setValue(2000L);
        topField.setDisplayColumns(8);
        // One listener serves both radios. Top starts selected, so the field starts enabled and is
        // disabled only while All is chosen.
        ActionListener radios = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                topField.setEnabled(topRadio.isSelected());
            }
        };
        topRadio.addActionListener(radios);
        allRadio.addActionListener(radios);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 8, 2, 4);
        getContentPane().add(topRadio, c);
        c.gridx = 1;
        getContentPane().add(topField, c);
        c.gridx = 0;
        c.gridy = 2;
        getContentPane().add(allRadio, c);

        JPanel buttons = new JPanel();
        okButton.setIcon(Icons.OK);
        okButton.setText(Messages.getString("button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This is the only way to get result 1 or 3.
                close(topRadio.isSelected() ? 1 : 3);
            }
        });
        cancelButton.setIcon(Icons.CANCEL);
        cancelButton.setText(Messages.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(2);
            }
        });
        buttons.add(okButton);
        buttons.add(cancelButton);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(4, 8, 8, 8);
        getContentPane().add(buttons, c);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** How many rows to show, when result is 1. */
    public long getTopCount() {
        // The field's number is cast to long. getLimit below returns the same value.
        return (long) topField.numberField.getNumber();
    }

    public long getLimit() {
        return getTopCount();
    }

    private void close(int result) {
        setResult(result);
        setVisible(false);
        dispose();
    }
}
