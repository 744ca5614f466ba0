package license.operator.misc;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A number with a unit selector. Unit index 0 means no limit (value 0); the other indexes are the
 * unit codes. The bandwidth field uses 1 = KB, 2 = MB and fires an action on every user edit.
 * Setting values from code fires nothing.
 */
public class QuotaField extends JPanel {
    // Set by the page that holds the field.
    public Window owner;
    public ApiClient api;

    public JComboBox unitCombo = new JComboBox();
    private JTextField valueField = new JTextField(6);
    private ArrayList listeners = new ArrayList();
    private boolean updating;
    private boolean editsFire;

    public QuotaField() {
        this(true, new String[] {"common.unlimited", "common.kb", "common.mb"});
    }

    QuotaField(boolean editsFire, String[] unitKeys) {
        super(new BorderLayout(5, 0));
        this.editsFire = editsFire;
        for (int i = 0; i < unitKeys.length; i++)
            unitCombo.addItem(Messages.getString(unitKeys[i]));
        add(valueField, BorderLayout.CENTER);
        add(unitCombo, BorderLayout.EAST);
        valueField.setEnabled(false);
        unitCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valueField.setEnabled(unitCombo.getSelectedIndex() > 0);
                if (!updating)
                    fireAction();
            }
        });
        valueField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            public void changedUpdate(DocumentEvent e) {
                edited();
            }
        });
    }

    private void edited() {
        if (editsFire && !updating)
            fireAction();
    }

    private void fireAction() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "quota");
        for (int i = 0; i < listeners.size(); i++)
            ((ActionListener) listeners.get(i)).actionPerformed(e);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /**
     * A value of 0 or less selects "no limit" and keeps the number shown before, so it comes back
     * when the user picks a unit again.
     */
    public void setValues(int unit, long value) {
        updating = true;
        try {
            if (value > 0 && unit > 0 && unit < unitCombo.getItemCount()) {
                valueField.setText(String.valueOf(value));
                unitCombo.setSelectedIndex(unit);
            } else {
                unitCombo.setSelectedIndex(0);
            }
        } finally {
            updating = false;
        }
    }

    public int getUnit() {
        return unitCombo.getSelectedIndex() > 0 ? unitCombo.getSelectedIndex() : 0;
    }

    /** 0 for no limit or a value that is not a number. */
    public long getValue() {
        if (getUnit() == 0)
            return 0L;
        try {
            return Long.parseLong(valueField.getText().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** With a unit chosen, the text must be a whole number of at least 1. */
    public boolean isValueValid() {
        if (getUnit() == 0)
            return true;
        try {
            return Long.parseLong(valueField.getText().trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void requestFocus() {
        if (valueField.isEnabled())
            valueField.requestFocus();
        else
            unitCombo.requestFocus();
    }
}
