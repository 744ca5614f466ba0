package ds.operator.dialogs.extendfs;

import ds.api.ExtendRequest;
import ds.api.ItemInfo;
import ds.api.ListRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import widgets.beans.IconButton;
import widgets.beans.NumericField;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.ComboItem;
import ds.util.SwingUtils;
import ds.util.windows.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that sends one EXTEND request for itemId, carrying a day count, a thread count and,
 * when the target list has entries, the chosen target id.
 */
public final class EmptyTrashDialog extends BaseDialog {
    long itemId = 0L;
    ApiClient api;
    private JButton cancelButton;
    private JButton emptyButton;
    JComboBox targetCombo;
    private JLabel daysLabel;
    NumericField daysField;
    private ButtonGroup buttonGroup;
    private JPanel spacerPanel;
    private JPanel optionsPanel;
    private JPanel buttonPanel;
    private JLabel targetLabel;
    private JPanel targetPanel;
    private JLabel threadLabel;
    NumericField threadField;

    public EmptyTrashDialog(ExtendFsDialog owner, boolean modal, ApiClient api, long itemId, String trashName) {
        // The dialog is always modal, whatever the modal argument says; line 73 sets it again.
        super(owner, true);
        this.api = api;
        this.itemId = itemId;
        EmptyTrashDialog f1 = this;
        this.buttonGroup = new ButtonGroup();
        f1.targetPanel = new JPanel();
        f1.targetLabel = new JLabel();
        f1.targetCombo = new JComboBox();
        f1.optionsPanel = new JPanel();
        f1.daysLabel = new JLabel();
        f1.daysField = new NumericField();
        f1.threadLabel = new JLabel();
        f1.threadField = new NumericField();
        f1.spacerPanel = new JPanel();
        f1.buttonPanel = new JPanel();
        f1.emptyButton = new IconButton();
        f1.cancelButton = new IconButton();
        this.setTitle(Messages.getMessage("empty.trash.title"));
        this.setModal(true);
        this.setName("EmptyTrash");
        this.setResizable(false);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                EmptyTrashDialog f2 = EmptyTrashDialog.this;
                f2.setVisible(false);
                f2.dispose();
            }
        });
        this.getContentPane().setLayout(new GridBagLayout());
        f1.targetPanel.setLayout(new GridBagLayout());
        f1.targetLabel.setText(Messages.getMessage("sysvalidation.nplusoneid"));
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.insets = new Insets(3, 5, 3, 5);
        f1.targetPanel.add(f1.targetLabel, gridBagConstraints12);
        f1.targetCombo.setMinimumSize(new Dimension(160, 20));
        f1.targetCombo.setPreferredSize(new Dimension(160, 20));
        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 1;
        gridBagConstraints34.gridy = 0;
        // 17 is GridBagConstraints.WEST, so the combo sits left-aligned next to its label.
        gridBagConstraints34.anchor = 17;
        gridBagConstraints34.weightx = 1.0;
        gridBagConstraints34.insets = new Insets(3, 5, 3, 5);
        f1.targetPanel.add(f1.targetCombo, gridBagConstraints34);
        GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
        gridBagConstraints50.gridx = 0;
        gridBagConstraints50.gridy = 0;
        // 2 is GridBagConstraints.HORIZONTAL; 1, used for the options panel, is BOTH.
        gridBagConstraints50.fill = 2;
        gridBagConstraints50.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(f1.targetPanel, gridBagConstraints50);
        f1.optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("systemadminoptions.options")));
        f1.optionsPanel.setLayout(new GridBagLayout());
        f1.daysLabel.setLabelFor(f1.daysField);
        f1.daysLabel.setText(Messages.getMessage("empty.trash.days.label"));
        GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 0;
        gridBagConstraints57.gridy = 0;
        gridBagConstraints57.anchor = 17;
        gridBagConstraints57.insets = new Insets(10, 5, 5, 5);
        f1.optionsPanel.add(f1.daysLabel, gridBagConstraints57);
        f1.daysField.setMaximum(9999.0);
        f1.daysField.setMaximumSize(new Dimension(80, 27));
        f1.daysField.setMinimumSize(new Dimension(80, 22));
        // Starting value only; a successful GET_DEFAULTS call below replaces it with the server's
        // default day count.
        f1.daysField.setValue(7.0);
        // Two decimals can be typed, but both fields are truncated to int when sent, so 7.75 days
        // goes out as 7.
        f1.daysField.setDecimals(2);
        GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
        gridBagConstraints64.gridx = 1;
        gridBagConstraints64.gridy = 0;
        gridBagConstraints64.anchor = 17;
        gridBagConstraints64.insets = new Insets(10, 5, 5, 5);
        f1.optionsPanel.add(f1.daysField, gridBagConstraints64);
        f1.threadLabel.setLabelFor(f1.threadField);
        f1.threadLabel.setText(Messages.getMessage("empty.trash.thread.label"));
        GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
        gridBagConstraints71.gridx = 0;
        gridBagConstraints71.gridy = 1;
        gridBagConstraints71.anchor = 17;
        gridBagConstraints71.insets = new Insets(5, 5, 10, 5);
        f1.optionsPanel.add(f1.threadLabel, gridBagConstraints71);
        f1.threadField.setMaximumSize(new Dimension(80, 27));
        f1.threadField.setMinimumSize(new Dimension(80, 22));
        f1.threadField.setValue(3.0);
        f1.threadField.setDecimals(2);
        GridBagConstraints gridBagConstraints78 = new GridBagConstraints();
        gridBagConstraints78.gridx = 1;
        gridBagConstraints78.gridy = 1;
        gridBagConstraints78.anchor = 17;
        gridBagConstraints78.insets = new Insets(5, 5, 10, 5);
        f1.optionsPanel.add(f1.threadField, gridBagConstraints78);
        GridBagConstraints gridBagConstraints85 = new GridBagConstraints();
        gridBagConstraints85.gridx = 0;
        gridBagConstraints85.gridy = 2;
        gridBagConstraints85.weightx = 1.0;
        gridBagConstraints85.weighty = 1.0;
        f1.optionsPanel.add(f1.spacerPanel, gridBagConstraints85);
        GridBagConstraints gridBagConstraints92 = new GridBagConstraints();
        gridBagConstraints92.gridx = 0;
        gridBagConstraints92.gridy = 1;
        gridBagConstraints92.fill = 1;
        gridBagConstraints92.weightx = 1.0;
        gridBagConstraints92.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(f1.optionsPanel, gridBagConstraints92);
        this.buttonPanel.setLayout(new GridBagLayout());
        this.emptyButton.setIcon(Icons.EMPTY_TRASH);
        this.emptyButton.setText(Messages.getMessage("systemactivities.empty.trash.btn"));
        this.emptyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EmptyTrashDialog f2 = EmptyTrashDialog.this;
                // Nothing is sent and the dialog stays open unless validateRangeFields accepts the
                // fields.
                if (SwingUtils.validateRangeFields(f2)) {
                    try {
                        ExtendRequest p = new ExtendRequest();
                        // The combo is empty when the API is unsupported, the list call failed or
                        // no item had type 3 or 4; targetId then keeps the request's own default.
                        if (f2.targetCombo.getItemCount() > 0) {
                            ComboItem ci = (ComboItem)f2.targetCombo.getSelectedItem();
                            p.targetId = ci.value;
                        }
                        p.itemId = f2.itemId;
                        p.days = new Double(f2.daysField.model.getValue()).intValue();
                        p.threads = new Double(f2.threadField.model.getValue()).intValue();
                        f2.api.send(p, ExtendRequest.EXTEND);
                        // A nonzero result returns early and keeps the dialog open so the values
                        // can be changed; an exception is only logged, and the dialog still
                        // closes.
                        if (MessageDialogs.showApiError(f2, p) != 0) {
                            return;
                        }
                    } catch (Exception e1) {
                        ErrorLogger.log(e1);
                    }
                    f2.setVisible(false);
                    f2.dispose();
                }
            }
        });
        GridBagConstraints gridBagConstraints99 = new GridBagConstraints();
        gridBagConstraints99.gridx = 0;
        gridBagConstraints99.gridy = 0;
        gridBagConstraints99.insets = new Insets(5, 10, 5, 5);
        this.buttonPanel.add(this.emptyButton, gridBagConstraints99);
        this.cancelButton.setIcon(Icons.CANCEL);
        this.cancelButton.setText(Messages.getMessage("button.cancel"));
        this.cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EmptyTrashDialog f2 = EmptyTrashDialog.this;
                f2.setVisible(false);
                f2.dispose();
            }
        });
        GridBagConstraints gridBagConstraints106 = new GridBagConstraints();
        gridBagConstraints106.gridx = 1;
        gridBagConstraints106.gridy = 0;
        gridBagConstraints106.insets = new Insets(5, 5, 5, 10);
        this.buttonPanel.add(this.cancelButton, gridBagConstraints106);
        GridBagConstraints gridBagConstraints113 = new GridBagConstraints();
        gridBagConstraints113.gridx = 0;
        gridBagConstraints113.gridy = 2;
        gridBagConstraints113.fill = 2;
        gridBagConstraints113.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(this.buttonPanel, gridBagConstraints113);
        f1.pack();
        // The first title was set without trashName; this replaces it with the formatted one.
        this.setTitle(Messages.formatMessage("empty.trash.title", trashName));
        // Without API support the target row is hidden and no target is ever sent.
        if (DSOperator.supportsApi(api)) {
            EmptyTrashDialog f2 = this;
            try {
                ApiMessage p = new ListRequest();
                f2.api.send(p, ListRequest.LIST);
                // Sorting by ascending id fixes the order of the combo entries.
                SwingUtils.sortList(p.items, new IdComparator(f2));
                Object[] items = p.items.toArray();
                // The items are copied into the array first, so clearing the response list leaves
                // the loop's data intact.
                p.items.clear();
                f2.targetCombo.removeAllItems();
                for (int i = 0; i < items.length; ++i) {
                    ItemInfo item = (ItemInfo)items[i];
                    // only items of type 3 or 4 are offered as targets
                    if (item.type != 4 && item.type != 3) continue;
                    // For id 12 and description "pool" the caption is "12 (pool)"; the id itself
                    // is the stored value.
                    String caption = item.id + " (" + item.description + ")";
                    f2.targetCombo.addItem(new ComboItem(caption, item.id));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else {
            this.targetPanel.setVisible(false);
        }
        // Runs whether or not the API is supported; on any error the days field keeps 7, and the
        // thread count is never taken from the defaults.
        try {
            ExtendRequest p = new ExtendRequest();
            this.api.send(p, ExtendRequest.GET_DEFAULTS);
            if (MessageDialogs.showApiError(this, p) == 0) {
                this.daysField.setValue((double)p.defaultDays);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        SwingUtils.equalizeButtonWidths(new JButton[]{this.cancelButton, this.emptyButton});
        // Packs again because the button widths, the formatted title and the hidden target row can
        // change the size from the first pack.
        this.pack();
    }

    @Override
    public final String getHelpTopic() {
        return HelpTopics.EMPTY_TRASH;
    }
}
