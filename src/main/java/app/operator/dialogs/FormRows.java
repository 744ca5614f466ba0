package app.operator.dialogs;

import ds.errmsg.Messages;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid rows of the small command dialogs (GridBagLayout content panes): a label and its field, a
 * line across both columns, and the button row.
 */
final class FormRows {

    private FormRows() {
    }

    /** The text of key in column 0, field in column 1 (stretched); returns the label. */
    static JLabel row(Container pane, int row, String key, JComponent field) {
        JLabel label = new JLabel(Messages.getString(key));
        label.setLabelFor(field);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 5);
        pane.add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(4, 0, 4, 10);
        pane.add(field, c);
        return label;
    }

    /** comp across both columns; fill stretches it both ways (lists, tables). */
    static void line(Container pane, int row, JComponent comp, boolean fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 10, 4, 10);
        if (fill) {
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0;
        }
        pane.add(comp, c);
    }

    /** The buttons right-aligned in the last row. */
    static void buttons(Container pane, int row, JButton... buttons) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : buttons) {
            panel.add(b);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(6, 6, 6, 6);
        pane.add(panel, c);
    }

    /** A button with the text of key and icon. */
    static JButton button(String key, javax.swing.Icon icon) {
        JButton b = new widgets.beans.IconButton();
        b.setText(Messages.getString(key));
        b.setIcon(icon);
        return b;
    }
}
