/*
 * Builds a form with a full or incremental restore choice and two combo boxes, then fills it from
 * the server in the constructor through five api calls in a fixed order: current config, restore
 * mode, configuration list, all VDRs and virtual servers. Each response is checked for message
 * text; any such text shows a warning and returns at once, leaving the later steps undone. Loaded
 * values go into the shared HyperVSettings object, stored in both a current and an original field.
 * saveSettings writes the radio and combo choices back into that object and, when the server
 * changes, clears the stored location and each entry's location.
 */
package ds.operator.dialogs.panels.vdrdialogs.hyperv;

import ds.api.abstractapi.ApiClient;
import ds.api.VdrConfigMessage;
import ds.api.VirtualServerListMessage;
import ds.api.VdrListMessage;
import ds.api.VdrConfig;
import ds.api.VirtualServerInfo;
import ds.api.VdrInfo;
import ds.errmsg.Messages;
import ds.errmsg.MessageDialogs;
import ds.errmsg.ErrorLogger;
import ds.help.HelpTopics;
import ds.util.ComboItem;
import ds.util.dialog.DialogHost;
import ds.util.dialog.DialogPanel;
import ds.operator.dialogs.panels.vdrdialogs.RestoreEntry;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for configuring the restore options of a Hyper-V VDR.
 *
 */
public final class HyperVConfigPanel extends DialogPanel
{
    private DialogHost dialog;
    private ApiClient api;

    private ButtonGroup restoreGroup;
    private JComboBox vdrCombo;
    private JComboBox serverCombo;
    private JPanel sizePanel;
    private JLabel serverLabel;
    private JLabel vdrLabel;
    private JLabel restoreTypeLabel;
    private JPanel optionsPanel;
    private JRadioButton fullRadio;
    private JRadioButton incrementalRadio;

    /**
     * Shared with the caller rather than copied: the constructor fills it and saveSettings writes
     * the user's choices into it.
     */
    private HyperVSettings settings;

    /**
     * Default constructor for the panel.
     *
     * @param owner The dialog that displays this configuration panel.
     */
    public HyperVConfigPanel(DialogHost owner, ApiClient api, HyperVSettings settings)
    {
        super();
        dialog = owner;
        this.api = api;
        this.settings = settings;

        // Laid out below on a three-column GridBagLayout grid: labels in column 0, controls in
        // columns 1 and 2.
        restoreGroup = new ButtonGroup();
        optionsPanel = new JPanel();
        fullRadio = new JRadioButton();
        incrementalRadio = new JRadioButton();
        restoreTypeLabel = new JLabel();
        vdrLabel = new JLabel();
        vdrCombo = new JComboBox();
        serverLabel = new JLabel();
        serverCombo = new JComboBox();
        sizePanel = new JPanel();

        setLayout(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(""));
        optionsPanel.setLayout(new GridBagLayout());

        // Being in one ButtonGroup makes the two radios exclusive; full stays selected until the
        // restore mode is loaded.
        restoreGroup.add(fullRadio);
        fullRadio.setSelected(true);
        // Runs before the try block, so a missing bundle or key fails construction instead of
        // being logged.
        ResourceBundle rb = ResourceBundle.getBundle("ds/errmsg/OperatorMsg");
        fullRadio.setText(rb.getString("dialog.rvdrconfig.vcenter.restore.full"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.5;
        gbc.insets = new Insets(5, 5, 5, 5);

        optionsPanel.add(fullRadio, gbc);

        restoreGroup.add(incrementalRadio);
        incrementalRadio.setText(rb.getString("dialog.rvdrconfig.vcenter.restore.incremental"));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(incrementalRadio, gbc);

        // Ties the label to the first radio for mnemonics and accessibility.
        restoreTypeLabel.setLabelFor(fullRadio);
        restoreTypeLabel.setText(Messages.getString("dialog.rvdrconfig.hyperv.label.restore.type"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 5);
        optionsPanel.add(restoreTypeLabel, gbc);

        vdrLabel.setText(Messages.getString("dialog.rvdrconfig.hyperv.label.vdr.title"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 5);
        optionsPanel.add(vdrLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        // Spanning two columns lets the combo sit under both radio buttons.
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(vdrCombo, gbc);

        serverLabel.setText(Messages.getString("dialog.rvdrconfig.hyperv.label.virtualserver"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 5);
        optionsPanel.add(serverLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(serverCombo, gbc);

        // An empty filler in row 3; with fill BOTH and weighty 1 it takes the spare height and
        // keeps the rows above at the top.
        sizePanel.setMinimumSize(new Dimension(200, 50));
        sizePanel.setPreferredSize(new Dimension(200, 50));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(sizePanel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.1;
        gbc.weighty = 0.1;
        gbc.insets = new Insets(5, 5, 5, 5);
        // As the only child, any nonzero weight lets optionsPanel take all extra space when the
        // panel grows.
        add(optionsPanel, gbc);

        try
        {
            VdrConfigMessage configMessage = new VdrConfigMessage();
            VdrListMessage mAllVDRs = new VdrListMessage();
            VirtualServerListMessage vdls = new VirtualServerListMessage();

            // The request is keyed by job, client and job type taken from settings.
            configMessage.jobId = this.settings.jobId;
            configMessage.clientId = this.settings.clientId;
            configMessage.jobType = this.settings.jobType;
            configMessage.flags = 0;
            api.execute(configMessage, VdrConfigMessage.GET_CONFIG);
            // Any message text counts as failure: warn and stop before settings are touched.
            if (MessageDialogs.hasText(configMessage))
            {
                MessageDialogs.showApiWarning(this, configMessage);
                return;
            }
            // Only the first entry is used; an empty result leaves the server, VDR and location
            // fields in settings as they were.
            if (!configMessage.items.isEmpty())
            {
                VdrConfig vs = configMessage.getEntry(0);
                this.settings.serverId = vs.serverId;
                this.settings.originalServerId = vs.serverId;

                this.settings.vdrId = vs.vdrId;
                this.settings.originalVdrId = vs.vdrId;

                this.settings.location = vs.location;
                this.settings.originalLocation = vs.location;
            }

            // The same message object is reused for each later request, so its items are cleared
            // to keep the previous results out.
            configMessage.items.clear();
            api.execute(configMessage, VdrConfigMessage.GET_RESTORE_MODE);
            if (!MessageDialogs.hasText(configMessage))
            {
                if (!configMessage.items.isEmpty())
                {
                    VdrConfig vs = configMessage.getEntry(0);
                    // Flag 0x4 means incremental restore
                    this.settings.fullRestore = this.settings.originalFullRestore = ((vs.flags & 4L) == 0);
                }
                else
                {
                    // With no entry the restore defaults to full.
                    this.settings.originalFullRestore = true;
                    this.settings.fullRestore = true;
                }
                if (this.settings.originalFullRestore)
                    fullRadio.setSelected(true);
                else
                    incrementalRadio.setSelected(true);
            }
            else
            {
                MessageDialogs.showApiWarning(this, configMessage);
                return;
            }

            configMessage.items.clear();
            api.execute(configMessage, VdrConfigMessage.LIST);
            if (!MessageDialogs.hasText(configMessage))
            {
                for (int i = 0; i < configMessage.items.size(); i++)
                {
                    // Each returned config is wrapped and appended; settings.entries is not
                    // cleared first, so anything already in it remains.
                    RestoreEntry r = new RestoreEntry(configMessage.getEntry(i));
                    this.settings.entries.add(r);
                }
                this.settings.listOptions = configMessage.listOptions;
            }
            else
            {
                MessageDialogs.showApiWarning(this, configMessage);
                return;
            }

            api.execute(mAllVDRs, VdrListMessage.LIST);
            if (!MessageDialogs.hasText(mAllVDRs))
            {
                for (int i = 0; i < mAllVDRs.items.size(); i++)
                {
                    VdrInfo temp = mAllVDRs.getEntry(i);
                    // Only VDRs with state 1 are offered.
                    if (temp.state == 1L)
                    {
                        // Set the combobox item
                        ComboItem nci = new ComboItem(temp.name, temp.id);
                        nci.data = temp;
                        vdrCombo.addItem(nci);

                        // Check to see if it has been set yet or if it is the current item
                        if (i == 0 || this.settings.originalVdrId == temp.id)
                        {
                            vdrCombo.setSelectedItem(nci);
                        }
                    }
                }
            }
            else
            {
                MessageDialogs.showApiWarning(this, mAllVDRs);
                return;
            }

            api.execute(vdls, VirtualServerListMessage.LIST);
            if (!MessageDialogs.hasText(vdls))
            {
                for (int i = 0; i < vdls.items.size(); i++)
                {
                    VirtualServerInfo temp = vdls.getEntry(i);
                    // Only servers with productType 1 are offered, with the same selection rule as
                    // the VDR combo.
                    if (temp.productType == 1L)
                    {
                        ComboItem nci = new ComboItem(temp.name, temp.id);
                        nci.data = temp;
                        serverCombo.addItem(nci);

                        if (i == 0 || this.settings.originalServerId == temp.id)
                        {
                            serverCombo.setSelectedItem(nci);
                        }
                    }
                }
            }
            else
            {
                MessageDialogs.showApiWarning(this, vdls);
                return;
            }

            /* Make combo boxes the same size */
            Dimension temp1 = vdrCombo.getPreferredSize();
            Dimension temp2 = serverCombo.getPreferredSize();
            // Both combos get the wider width, at least 300; e.g. 220 and 260 give 300, 350 and
            // 260 give 350; heights stay.
            if (temp1 != null && temp2 != null)
            {
                int width = Math.max(temp1.width, temp2.width);
                width = Math.max(width, 300);
                temp2.width = width;
                temp1.width = width;
                vdrCombo.setPreferredSize(temp1);
                serverCombo.setPreferredSize(temp2);
            }
        }
        catch (Exception e)
        {
            // Any exception in the loading steps is only logged, leaving the panel with what was
            // filled so far.
            ErrorLogger.log(e);
        }
    }

    /**
     * Return the description of this panel.
     *
     * @return The description of this panel.
     */
    @Override
    public final String getDescription()
    {
        return Messages.getString("vdr.configure.vcenter.description");
    }

    /**
     * Return the specified help file.
     *
     * @return the key of the help file
     */
    @Override
    public final String getHelpKey()
    {
        return HelpTopics.HYPERV_VDR_CONFIG;
    }

    /**
     * Flag indicating whether the panel is resizable.
     *
     * @return true if the panel is resizable, otherwise false.
     */
    @Override
    public final boolean isResizable()
    {
        return true;
    }

    /**
     * Save the settings in the panel and return a flag indicating whether the
     * settings should be saved.
     *
     * @return true if the panel should be saved, otherwise false.
     */
    @Override
    public final boolean saveSettings()
    {
        if (fullRadio.isSelected())
        {
            settings.fullRestore = true;
        }
        else
        {
            settings.fullRestore = false;
        }

        // With no VDR selected (for example none had state 1) the save is refused, though
        // fullRestore is already written.
        ComboItem tempCombo = (ComboItem) vdrCombo.getSelectedItem();
        if (tempCombo == null)
            return false;
        settings.vdrId = tempCombo.id;

        tempCombo = (ComboItem) serverCombo.getSelectedItem();
        // Refusing here leaves vdrId already written to settings.
        if (tempCombo == null)
        {
            return false;
        }

        long serverId = tempCombo.id;
        // Compared with the server loaded into settings; choosing another server clears every
        // stored location, while keeping the same server keeps them.
        if (serverId != settings.serverId)
        {
            settings.serverId = serverId;
            settings.location = "";
            // Clear the locations of all entries.
            for (int i = 0; i < settings.entries.size(); i++)
            {
                ((RestoreEntry) settings.entries.get(i)).config.location = "";
            }
        }

        return true;
    }
}
