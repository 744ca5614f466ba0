/*
 * Edits eight chosen bits of the default tool flags through a check box each. The flags are read
 * with one GET into a ToolRecord, and the same record is written back with SET after only those
 * bits are changed, so all other bits keep their loaded values. Without a console client the boxes
 * stay disabled and checkPage() passes without sending.
 */
package app.operator.dialogs.panels;

import ds.api.ToolRecord;
import ds.api.ToolsMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.util.dialog.FocusablePage;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Tools page: the tools new DS-Clients get, one check box per bit of ToolRecord.toolFlags (the
 * bits the Enabled Tools report names). Loaded with ToolsMessage GET through the console's
 * connection, stored with SET.
 */
public final class ToolsPanel extends FocusablePage
{
    /** Bit positions in toolFlags (32-bit little-endian) and the texts naming them. */
    static final int[] BITS = { 7, 8, 10, 12, 13, 21, 22, 26 };
    /**
     * One text per entry of BITS, in the same order; index i of BITS, KEYS and checkBoxes
     * describes the same tool.
     */
    static final String[] KEYS = { "configuration.tools.mlr", "configuration.tools.localstorage",
        "configuration.tools.disctape", "configuration.tools.nocommonfiles", "configuration.tools.blm",
        "configuration.tools.snapmanager", "configuration.tools.vmrep", "configuration.tools.cyber_scan" };

    /**
     * Null when there is no console instance, which disables the page.
     */
    ApiClient api = DSOperator.instance == null ? null : DSOperator.instance.client;
    /**
     * Replaced by the loaded record, and the object that SET sends back; if the load fails, this
     * empty record stays.
     */
    ToolRecord tools = new ToolRecord();
    JCheckBox[] checkBoxes = new JCheckBox[BITS.length];

    public ToolsPanel()
    {
        setLayout(new GridBagLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(Messages.getString("configuration.tools.default")));
        ActionListener clicked = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                setModified(true);
            }
        };
        for (int i = 0; i < BITS.length; i++) {
            checkBoxes[i] = new JCheckBox(Messages.getString(KEYS[i]));
            checkBoxes[i].setEnabled(api != null);
            checkBoxes[i].addActionListener(clicked);
            PageLayout.line(panel, i, checkBoxes[i]);
        }
        PageLayout.top(this, panel);
        // Without a client there is nothing to load, and the boxes were already disabled above.
        if (api == null)
            return;

        boolean loaded = false;
        try {
            ToolsMessage msg = new ToolsMessage();
            api.send(msg, ToolsMessage.GET);
            // Only a reply without error that has at least one result counts; its first result is
            // taken.
            if (MessageDialogs.showApiError(this, msg) == 0 && msg.results.size() > 0) {
                tools = (ToolRecord) msg.results.get(0);
                loaded = true;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        for (int i = 0; i < BITS.length; i++) {
            // Byte index is bit / 8 and mask is 1 << (bit % 8); for bit 10 that is byte 1, mask 4,
            // and for bit 26 byte 3, mask 4.
            checkBoxes[i].setSelected((tools.toolFlags[BITS[i] / 8] & (1 << (BITS[i] % 8))) != 0);
            // Boxes stay disabled if the load failed, so the empty record cannot be edited and
            // sent.
            checkBoxes[i].setEnabled(loaded);
        }
    }

    @Override
    public final boolean checkPage()
    {
        if (!isModified() || api == null)
            return true;
        // bits without a check box (the counted tools) stay as loaded
        for (int i = 0; i < BITS.length; i++) {
            // Sets or clears only this bit in its byte, leaving the other bits of that byte
            // untouched.
            int mask = 1 << (BITS[i] % 8);
            if (checkBoxes[i].isSelected())
                tools.toolFlags[BITS[i] / 8] |= mask;
            else
                tools.toolFlags[BITS[i] / 8] &= ~mask;
        }
        try {
            ToolsMessage msg = new ToolsMessage();
            // The whole record goes into items, so any fields besides the flags are sent back as
            // loaded.
            msg.items.add(tools);
            api.send(msg, ToolsMessage.SET);
            if (MessageDialogs.showApiError(this, msg) == 1)
                return false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
        setModified(false);
        return true;
    }
}
