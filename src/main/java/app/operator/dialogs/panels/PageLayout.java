package app.operator.dialogs.panels;

import ds.errmsg.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grid rows of the system configuration pages: a label and its field, or a field alone.
 */
final class PageLayout
{
    private PageLayout()
    {
    }

    /** The text of key in column 0, field in column 1 (stretched). */
    static void row(JPanel panel, int row, String key, JComponent field)
    {
        JLabel label = new JLabel(Messages.getString(key));
        label.setLabelFor(field);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 5, 5, 5);
        panel.add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(2, 0, 5, 5);
        panel.add(field, c);
    }

    /** field across both columns, e.g. a check box. */
    static void line(JPanel panel, int row, JComponent field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 5, 5, 5);
        panel.add(field, c);
    }

    /** Puts the page's titled panel at the top of page. */
    static void top(JPanel page, JPanel content)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        page.add(content, c);
    }
}
