/*
 * Builds a modal dialog that sends one EXTEND request carrying a target id, a day count and a
 * thread count for the item id it was given. The constructor first lays out three grid rows: the
 * target row, the options box and the buttons. It then packs once, puts trashName into the title
 * and fills the target combo from a LIST request. The combo is sorted by id and keeps type 3 and 4
 * items, or its row is hidden when DSOperator.supportsApi refuses the client. A GET_DEFAULTS
 * request may then replace the starting day count, and the dialog packs again. The Empty button's
 * listener reads the combo and both fields at click time, so it sees whatever the loading steps
 * put there.
 */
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

public final class EmptyTrashDialog extends BaseDialog {
    /**
     * Id handed in by the caller; it is copied into the EXTEND request's itemId and never changed
     * here.
     */
    long itemId = 0L;
    /**
     * One client carries all three requests this dialog sends: LIST, GET_DEFAULTS and EXTEND.
     */
    ApiClient api;
    private JButton cancelButton;
    private JButton emptyButton;
    /**
     * Holds ComboItem entries whose value becomes the request's targetId; it stays empty when
     * listing is skipped or fails.
     */
    JComboBox targetCombo;
    private JLabel daysLabel;
    /**
     * Starts at 7 and may be overwritten by the server's default day count during construction.
     */
    NumericField daysField;
    private ButtonGroup buttonGroup;
    private JPanel spacerPanel;
    private JPanel optionsPanel;
    private JPanel buttonPanel;
    private JLabel targetLabel;
    private JPanel targetPanel;
    private JLabel threadLabel;
    /**
     * Starts at 3; its value is truncated to an int when the request is built.
     */
    NumericField threadField;

    /**
     * trashName is only used to format the title; owner becomes the parent dialog.
     */
    public EmptyTrashDialog(ExtendFsDialog owner, boolean modal, ApiClient api, long itemId, String trashName) {
        // The dialog is always modal, whatever the modal argument says; setModal(true) below sets
        // it again.
        super(owner, true);
        this.api = api;
        this.itemId = itemId;
        this.buttonGroup = new ButtonGroup();
        this.targetPanel = new JPanel();
        this.targetLabel = new JLabel();
        this.targetCombo = new JComboBox();
        this.optionsPanel = new JPanel();
        this.daysLabel = new JLabel();
        this.daysField = new NumericField();
        this.threadLabel = new JLabel();
        this.threadField = new NumericField();
        this.spacerPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.emptyButton = new IconButton();
        this.cancelButton = new IconButton();
        this.setTitle(Messages.getMessage("empty.trash.title"));
        this.setModal(true);
        this.setName("EmptyTrash");
        this.setResizable(false);
        // Closing the window hides and disposes the dialog just as Cancel does, so no request is
        // sent.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        this.getContentPane().setLayout(new GridBagLayout());
        this.targetPanel.setLayout(new GridBagLayout());
        this.targetLabel.setText(Messages.getMessage("sysvalidation.nplusoneid"));
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.insets = new Insets(3, 5, 3, 5);
        this.targetPanel.add(this.targetLabel, gridBagConstraints12);
        this.targetCombo.setMinimumSize(new Dimension(160, 20));
        this.targetCombo.setPreferredSize(new Dimension(160, 20));
        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 1;
        gridBagConstraints34.gridy = 0;
        // The combo sits left-aligned next to its label.
        gridBagConstraints34.anchor = GridBagConstraints.WEST;
        gridBagConstraints34.weightx = 1.0;
        gridBagConstraints34.insets = new Insets(3, 5, 3, 5);
        this.targetPanel.add(this.targetCombo, gridBagConstraints34);
        GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
        gridBagConstraints50.gridx = 0;
        gridBagConstraints50.gridy = 0;
        gridBagConstraints50.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints50.insets = new Insets(5, 5, 5, 5);
        // The target row is row 0 of the content pane and stretches horizontally.
        this.getContentPane().add(this.targetPanel, gridBagConstraints50);
        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("systemadminoptions.options")));
        this.optionsPanel.setLayout(new GridBagLayout());
        this.daysLabel.setLabelFor(this.daysField);
        this.daysLabel.setText(Messages.getMessage("empty.trash.days.label"));
        GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 0;
        gridBagConstraints57.gridy = 0;
        gridBagConstraints57.anchor = GridBagConstraints.WEST;
        gridBagConstraints57.insets = new Insets(10, 5, 5, 5);
        this.optionsPanel.add(this.daysLabel, gridBagConstraints57);
        // Days are capped at 9999 and shown with 2 decimals, but the value sent is truncated, so
        // 7.5 goes out as 7.
        this.daysField.setMaximum(9999.0);
        this.daysField.setMaximumSize(new Dimension(80, 27));
        this.daysField.setMinimumSize(new Dimension(80, 22));
        this.daysField.setValue(7.0);
        this.daysField.setDecimals(2);
        GridBagConstraints gridBagConstraints64 = new GridBagConstraints();
        gridBagConstraints64.gridx = 1;
        gridBagConstraints64.gridy = 0;
        gridBagConstraints64.anchor = GridBagConstraints.WEST;
        gridBagConstraints64.insets = new Insets(10, 5, 5, 5);
        this.optionsPanel.add(this.daysField, gridBagConstraints64);
        this.threadLabel.setLabelFor(this.threadField);
        this.threadLabel.setText(Messages.getMessage("empty.trash.thread.label"));
        GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
        gridBagConstraints71.gridx = 0;
        gridBagConstraints71.gridy = 1;
        gridBagConstraints71.anchor = GridBagConstraints.WEST;
        gridBagConstraints71.insets = new Insets(5, 5, 10, 5);
        this.optionsPanel.add(this.threadLabel, gridBagConstraints71);
        this.threadField.setMaximumSize(new Dimension(80, 27));
        this.threadField.setMinimumSize(new Dimension(80, 22));
        this.threadField.setValue(3.0);
        this.threadField.setDecimals(2);
        GridBagConstraints gridBagConstraints78 = new GridBagConstraints();
        gridBagConstraints78.gridx = 1;
        gridBagConstraints78.gridy = 1;
        gridBagConstraints78.anchor = GridBagConstraints.WEST;
        gridBagConstraints78.insets = new Insets(5, 5, 10, 5);
        this.optionsPanel.add(this.threadField, gridBagConstraints78);
        GridBagConstraints gridBagConstraints85 = new GridBagConstraints();
        gridBagConstraints85.gridx = 0;
        gridBagConstraints85.gridy = 2;
        gridBagConstraints85.weightx = 1.0;
        gridBagConstraints85.weighty = 1.0;
        // The weighted spacer in row 2 takes up any extra space, keeping the two field rows at the
        // top left.
        this.optionsPanel.add(this.spacerPanel, gridBagConstraints85);
        GridBagConstraints gridBagConstraints92 = new GridBagConstraints();
        gridBagConstraints92.gridx = 0;
        gridBagConstraints92.gridy = 1;
        gridBagConstraints92.fill = GridBagConstraints.BOTH;
        gridBagConstraints92.weightx = 1.0;
        gridBagConstraints92.insets = new Insets(5, 5, 5, 5);
        // The options box is row 1 and fills both directions.
        this.getContentPane().add(this.optionsPanel, gridBagConstraints92);
        this.buttonPanel.setLayout(new GridBagLayout());
        this.emptyButton.setIcon(Icons.EMPTY_TRASH);
        this.emptyButton.setText(Messages.getMessage("systemactivities.empty.trash.btn"));
        this.emptyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing is sent and the dialog stays open unless SwingUtils.validateRangeFields
                // accepts the dialog.
                if (SwingUtils.validateRangeFields(EmptyTrashDialog.this)) {
                    try {
                        ExtendRequest p = new ExtendRequest();
                        // With an empty combo, targetId keeps whatever value a new ExtendRequest
                        // starts with.
                        if (targetCombo.getItemCount() > 0) {
                            ComboItem ci = (ComboItem)targetCombo.getSelectedItem();
                            p.targetId = ci.value;
                        }
                        p.itemId = EmptyTrashDialog.this.itemId;
                        // intValue truncates toward zero, so 2.75 becomes 2.
                        p.days = new Double(daysField.model.getValue()).intValue();
                        p.threads = new Double(threadField.model.getValue()).intValue();
                        EmptyTrashDialog.this.api.send(p, ExtendRequest.EXTEND);
                        // A nonzero result from showApiError returns early and leaves the dialog
                        // open; zero falls through to close it.
                        if (MessageDialogs.showApiError(EmptyTrashDialog.this, p) != 0) {
                            return;
                        }
                    } catch (Exception e1) {
                        ErrorLogger.log(e1);
                    }
                    setVisible(false);
                    dispose();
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
                setVisible(false);
                dispose();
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
        gridBagConstraints113.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints113.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(this.buttonPanel, gridBagConstraints113);
        // This first pack sizes the dialog before the target list and the defaults are loaded; the
        // pack at the end sizes it again.
        this.pack();
        // Replaces the plain title set earlier with one formatted around trashName.
        this.setTitle(Messages.formatMessage("empty.trash.title", trashName));
        // When the client is not supported, no LIST request is sent and the whole target row is
        // hidden, so the combo stays empty.
        if (DSOperator.supportsApi(api)) {
            try {
                ApiMessage p = new ListRequest();
                this.api.send(p, ListRequest.LIST);
                // Sorting by numeric id puts 12 before 105, where sorting the captions as text
                // would put 105 first.
                SwingUtils.sortList(p.items, new IdComparator(this));
                Object[] items = p.items.toArray();
                // The items are copied into an array before p.items is cleared, so the loop still
                // sees every item.
                p.items.clear();
                this.targetCombo.removeAllItems();
                for (int i = 0; i < items.length; ++i) {
                    ItemInfo item = (ItemInfo)items[i];
                    // only items of type 3 or 4 are offered as targets
                    if (item.type != 4 && item.type != 3) continue;
                    // For id 42 the caption reads "42 (description)" and the combo value is 42.
                    String caption = item.id + " (" + item.description + ")";
                    this.targetCombo.addItem(new ComboItem(caption, item.id));
                }
            } catch (Exception e) {
                // If listing fails, the combo stays empty and EXTEND goes out without a targetId
                // from the combo.
                ErrorLogger.log(e);
            }
        } else {
            this.targetPanel.setVisible(false);
        }
        try {
            ExtendRequest p = new ExtendRequest();
            // On success, the server's defaultDays replaces the starting 7. On an API error,
            // showApiError is called and the field keeps 7. An exception is logged and the dialog
            // opens with 7.
            this.api.send(p, ExtendRequest.GET_DEFAULTS);
            if (MessageDialogs.showApiError(this, p) == 0) {
                this.daysField.setValue((double)p.defaultDays);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Widths are equalized before the final pack so the layout takes the wider buttons into
        // account.
        SwingUtils.equalizeButtonWidths(new JButton[]{this.cancelButton, this.emptyButton});
        this.pack();
    }

    @Override
    public final String getHelpTopic() {
        return HelpTopics.EMPTY_TRASH;
    }
}
