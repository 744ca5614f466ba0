/*
 * Builds a list of pages for one kind and moves through it with a Step. next applies the current
 * DialogPanel's settings before it moves on, and reaching the options page refills that page from
 * the first page's choices. One HyperVSettings object is handed to the Hyper-V page and is read by
 * showOptions, chooseLocation and save. For VCENTER, save sends the restore record first and then
 * the VdrConfigMessage. Every request goes through execute, which shows errors to the user and
 * turns them into a false result.
 */
package ds.operator.dialogs.panels.vdrdialogs;

import ds.api.RestoreEntryRequest;
import ds.api.RestoreRecord;
import ds.api.UpdateFolderMessage;
import ds.api.VdrConfig;
import ds.api.VdrConfigMessage;
import ds.api.VirtualServerInfo;
import ds.api.VirtualServerListMessage;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiMessage;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.dialogs.panels.vdrdialogs.hyperv.HyperVConfigPanel;
import ds.operator.dialogs.panels.vdrdialogs.hyperv.HyperVSettings;
import ds.ui.mnemonic.MnemonicManager;
import ds.util.dialog.DialogHost;
import ds.util.dialog.DialogPanel;
import ds.util.dialog.Step;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Host of the VDR pages. SERVERS shows the virtualization server table (Finish applies it).
 * VCENTER shows the VDR restore page, then the options page (datacenter, target, location and
 * per-VM options); HYPERV shows the Hyper-V page, then the options page. Finish saves them.
 * The settings are the server's own (job and client id 0), one set per kind.
 */
public final class VdrConfigDialog extends DialogHost
{
  public static final int SERVERS = 0;
  public static final int VCENTER = 1;
  public static final int HYPERV = 2;

  final ApiClient apiClient;
  final int kind;
  final HyperVSettings settings = new HyperVSettings();
  VirtualizationServerPanel serverPanel;
  RestoreVdrPanel restorePanel;
  HyperVConfigPanel hyperVPanel;
  final JPanel optionsPage = new JPanel(new GridBagLayout());
  final JComboBox datacenterCombo = new JComboBox();
  final JComboBox targetCombo = new JComboBox();
  final JTextField locationField = new JTextField(24);
  final JButton locationButton = new JButton(Messages.getString("dialog.rvdrconfig.location.button"));
  JTable optionsTable;
  VdrOptionsTableModel optionsModel;
  private final List pages = new ArrayList();
  /**
   * The index into pages of the page on screen; next and previous move it by one.
   */
  private int page;
  /**
   * Set when a location is picked, and cleared after a successful save.
   */
  private boolean modified;

  public VdrConfigDialog(DSOperator owner, ApiClient api, int kind)
  {
    super(owner, true);
    this.apiClient = api;
    this.kind = kind;
    // The dialog kind also serves as the job type sent with the settings.
    settings.jobType = kind;
    String[] titles = {"menu.ds-vdr.virtualization.server", "menu.ds-vdr.vcenter.restore", "menu.ds-vdr.hyperv.restore"};
    // kind indexes the title keys, so it must be SERVERS, VCENTER or HYPERV; any other value
    // throws here.
    setTitle(MnemonicManager.stripMnemonic(Messages.getMessage(titles[kind])));
    if (kind == SERVERS)
    {
      serverPanel = new VirtualizationServerPanel(owner, api);
      pages.add(serverPanel);
    }
    else
    {
      if (kind == VCENTER)
      {
        // The location and entries go into settings before the restore page is created.
        loadEntries();
        restorePanel = new RestoreVdrPanel(this, api, 0, 0, 0);
        pages.add(restorePanel);
      }
      else
      {
        hyperVPanel = new HyperVConfigPanel(this, api, settings);
        pages.add(hyperVPanel);
      }
      // Both non-server kinds end with the options page, so pages holds two entries for them and
      // one for SERVERS.
      buildOptionsPage();
      pages.add(optionsPage);
    }
    setStep(new Pages());
  }

  /**
   * The per-VM rows of the vCenter settings (the Hyper-V page loads its own).
   */
  private void loadEntries()
  {
    VdrConfigMessage message = new VdrConfigMessage();
    message.jobType = kind;
    // A failed read leaves settings at their defaults; execute has already shown the error.
    if (!execute(message, VdrConfigMessage.GET_CONFIG))
      return;
    // Only the first config's location is used, and it is stored as both the current and the
    // original value.
    if (!message.items.isEmpty())
      settings.location = settings.originalLocation = message.getEntry(0).location;
    // The same message is reused for LIST, so the GET_CONFIG results are cleared first.
    message.items.clear();
    if (!execute(message, VdrConfigMessage.LIST))
      return;
    for (int i = 0; i < message.items.size(); i++)
      settings.entries.add(new RestoreEntry(message.getEntry(i)));
    settings.listOptions = message.listOptions;
  }

  private void buildOptionsPage()
  {
    optionsModel = new VdrOptionsTableModel(this);
    optionsTable = new JTable(optionsModel);
    // Columns 1 and 2 are declared JCheckBox but hold Boolean values.
    optionsTable.setDefaultRenderer(JCheckBox.class, optionsTable.getDefaultRenderer(Boolean.class));
    optionsTable.setDefaultEditor(JCheckBox.class, new DefaultCellEditor(new JCheckBox()));
    // Widths are set by column index, so columnWidths must not have more entries than the model
    // has columns.
    for (int i = 0; i < VdrOptionsTableModel.columnWidths.length; i++)
      optionsTable.getColumnModel().getColumn(i).setPreferredWidth(VdrOptionsTableModel.columnWidths[i]);
    datacenterCombo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        fillTargets();
      }
    });
    // The location can only be changed through the chooser button.
    locationField.setEditable(false);
    locationButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        chooseLocation();
      }
    });
    int row = 0;
    // Grid rows are counted upward, so for HYPERV, which has no datacenter or target, the location
    // row and the table sit two rows higher.
    if (kind == VCENTER)
    {
      addRow("dialog.rvdrconfig.label.datacenter", datacenterCombo, null, row++);
      addRow("dialog.rvdrconfig.label.target", targetCombo, null, row++);
    }
    addRow("dialog.rvdrconfig.label.location", locationField, locationButton, row++);
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = new Insets(5, 5, 5, 5);
    optionsPage.add(new JScrollPane(optionsTable), c);
  }

  private void addRow(String key, JComponent field, JComponent button, int row)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 5, 3, 5);
    optionsPage.add(new JLabel(Messages.getString(key)), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    optionsPage.add(field, c);
    if (button != null)
    {
      c.gridx = 2;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0;
      optionsPage.add(button, c);
    }
  }

  /**
   * Fills the options page from what the first page chose.
   */
  private void showOptions()
  {
    if (kind == VCENTER)
    {
      // The list is rebuilt on every visit. Adding the first item selects it, which fires the
      // combo's action listener and refills the targets.
      datacenterCombo.removeAllItems();
      List datacenters = restorePanel.getSelectedItems();
      for (int i = 0; i < datacenters.size(); i++)
        datacenterCombo.addItem(datacenters.get(i));
      // With no saved entry, the first datacenter stays selected.
      if (!restorePanel.restoreEntries.isEmpty())
      {
        // the saved record's datacenter and target, as save() wrote them
        RestoreRecord saved = ((RestoreEntry)restorePanel.restoreEntries.get(0)).record;
        // The datacenter is selected first because its listener rebuilds targetCombo; a target
        // chosen before that would be looked up in the old list.
        select(datacenterCombo, saved.serverId, saved.value);
        select(targetCombo, saved.serverId, saved.target);
      }
    }
    locationField.setText(settings.location);
    List rows = new ArrayList();
    for (int i = 0; i < settings.entries.size(); i++)
      rows.add(((RestoreEntry)settings.entries.get(i)).config);
    optionsModel.setRows(rows);
  }

  /**
   * Selects the combo's item of that server and node name, when it holds one.
   */
  private static void select(JComboBox combo, long serverId, String nodeName)
  {
    // Every item is checked, so with several matches the last one wins. With none, the selection
    // is left as it was.
    for (int i = 0; i < combo.getItemCount(); i++)
    {
      DatacenterItem item = (DatacenterItem)combo.getItemAt(i);
      if (item.serverId == serverId && item.nodeName.equals(nodeName))
        combo.setSelectedIndex(i);
    }
  }

  private void fillTargets()
  {
    targetCombo.removeAllItems();
    DatacenterItem datacenter = (DatacenterItem)datacenterCombo.getSelectedItem();
    // With nothing selected, as happens while the combo is being emptied, the target list is left
    // empty.
    if (datacenter == null)
      return;
    // Targets are looked up by datacenter name alone.
    List targets = restorePanel.getItemsFor(datacenter.nodeName);
    for (int i = 0; i < targets.size(); i++)
      targetCombo.addItem(targets.get(i));
  }

  /**
   * Reads the folders of the location's server and lets the user pick (or create) one.
   */
  void chooseLocation()
  {
    long serverId;
    String serverName;
    // vCenter takes the server from the chosen datacenter and returns if none is chosen; Hyper-V
    // uses the server id held in settings.
    if (kind == VCENTER)
    {
      DatacenterItem datacenter = (DatacenterItem)datacenterCombo.getSelectedItem();
      if (datacenter == null)
        return;
      serverId = datacenter.serverId;
      serverName = datacenter.serverName;
    }
    else
    {
      serverId = settings.serverId;
      serverName = serverNameOf(serverId);
    }
    UpdateFolderMessage message = new UpdateFolderMessage();
    message.serverId = serverId;
    message.ownerId = settings.clientId;
    // Folders are listed for that server and the settings' client id. If the listing fails, no
    // chooser opens.
    if (!execute(message, UpdateFolderMessage.LIST_FOLDERS))
      return;
    FolderSelectionDialog dialog = new FolderSelectionDialog(this, apiClient, serverName,
        folderTree(message.items), serverId, settings.clientId, false);
    dialog.setLocationRelativeTo(this);
    // The chooser is registered as a child dialog only while it is on screen.
    addChildDialog(dialog);
    dialog.setVisible(true);
    removeChildDialog(dialog);
    // Only result 1 changes the location and marks the dialog modified.
    if (dialog.getResult() == 1)
    {
      settings.location = dialog.confirmed ? "" : dialog.selectedPath;
      locationField.setText(settings.location);
      setModified(true);
    }
  }

  private String serverNameOf(long serverId)
  {
    VirtualServerListMessage list = new VirtualServerListMessage();
    if (execute(list, VirtualServerListMessage.LIST))
      for (int i = 0; i < list.items.size(); i++)
        if (list.getEntry(i).id == serverId)
          return list.getEntry(i).name;
    // When the list fails or has no such id, the id itself stands in as the name.
    return String.valueOf(serverId);
  }

  /**
   * Turns folder paths ("a", "a/b") into FolderEntry trees.
   */
  static List folderTree(List paths)
  {
    // Example: "a", "a/b" and "/c" give two roots, a with child b, and c. Empty parts from leading
    // or doubled slashes are skipped, and a name already present at a level is reused.
    List roots = new ArrayList();
    for (int i = 0; i < paths.size(); i++)
    {
      List level = roots;
      String[] names = ((String)paths.get(i)).split("/");
      for (int j = 0; j < names.length; j++)
      {
        if (names[j].isEmpty())
          continue;
        FolderEntry found = null;
        for (int k = 0; k < level.size() && found == null; k++)
          if (((FolderEntry)level.get(k)).name.equals(names[j]))
            found = (FolderEntry)level.get(k);
        if (found == null)
        {
          found = new FolderEntry(names[j]);
          level.add(found);
        }
        // The next part of the path goes one level down, under the folder just found or created.
        level = found.subFolders;
      }
    }
    return roots;
  }

  void setModified(boolean modified)
  {
    this.modified = modified;
  }

  /**
   * Sends the settings of the dialog's kind; false when the server refused.
   */
  boolean save()
  {
    // SERVERS has nothing else to send; the server table's own apply sends its changes.
    if (kind == SERVERS)
      return serverPanel.apply();
    VdrConfig config = new VdrConfig();
    config.location = settings.location;
    if (kind == HYPERV)
    {
      config.serverId = settings.serverId;
      config.vdrId = settings.vdrId;
      // Flag 0x04 is set when full restore is off. The vCenter branch sets the same bit when the
      // incremental choice is selected.
      config.flags = settings.fullRestore ? 0 : 0x04;
    }
    else
    {
      DatacenterItem datacenter = (DatacenterItem)datacenterCombo.getSelectedItem();
      DatacenterItem target = (DatacenterItem)targetCombo.getSelectedItem();
      // Both combos need a selection; otherwise the user gets a message and nothing is sent.
      if (datacenter == null || target == null)
      {
        MessageDialogs.showMessage(this, Messages.getString("dialog.rvdrconfig.vcenter.select.datacenter"));
        return false;
      }
      RestoreRecord record = new RestoreRecord();
      record.vdrId = restorePanel.getSelectedVdrId();
      record.serverId = datacenter.serverId;
      // value and target hold the names that showOptions later matches against the combos.
      record.nodeName = datacenter.parentName;
      record.value = datacenter.nodeName;
      record.target = target.nodeName;
      record.flags = restorePanel.incrementalRestoreButton.isSelected() ? 0x04 : 0;
      RestoreEntryRequest request = new RestoreEntryRequest();
      request.thirdId = record.vdrId;
      request.entries.add(record);
      // The restore record is sent before the config, and a failure here means the config isn't
      // sent.
      if (!execute(request, RestoreEntryRequest.SAVE))
        return false;
      config.serverId = record.serverId;
      config.vdrId = record.vdrId;
      config.flags = record.flags;
    }
    // The config message carries job, client and type from settings, one VdrConfig, and the config
    // of every entry.
    VdrConfigMessage message = new VdrConfigMessage();
    message.jobId = settings.jobId;
    message.clientId = settings.clientId;
    message.jobType = settings.jobType;
    message.flags = config.flags;
    message.items.add(config);
    for (int i = 0; i < settings.entries.size(); i++)
      message.entries.add(((RestoreEntry)settings.entries.get(i)).config);
    if (!execute(message, VdrConfigMessage.SAVE))
      return false;
    // modified is cleared only when every request in save has succeeded.
    modified = false;
    return true;
  }

  private boolean execute(ApiMessage message, ds.api.abstractapi.ApiCall call)
  {
    try
    {
      apiClient.execute(message, call);
    }
    catch (Exception ex)
    {
      ErrorLogger.log(ex);
      MessageDialogs.showMessage(this, String.valueOf(ex.getMessage()));
      return false;
    }
    // True only when no exception was thrown and showApiError returns 0 for the message.
    return MessageDialogs.showApiError(this, message) == 0;
  }

  /**
   * The pages in order.
   */
  private final class Pages implements Step
  {

    public boolean hasNext()
    {
      return page < pages.size() - 1;
    }

    public boolean hasPrevious()
    {
      return page > 0;
    }

    public boolean canFinish()
    {
      // vCenter may finish only on the last page; the other kinds may finish from any page.
      return kind != VCENTER || page == pages.size() - 1;
    }

    public boolean next()
    {
      Object current = pages.get(page);
      // The options page is a plain JPanel and is not checked. A DialogPanel that refuses its
      // settings keeps the user on the page.
      if (current instanceof DialogPanel && !((DialogPanel)current).applySettings())
        return false;
      page++;
      // The options page is refilled from the first page every time it is reached.
      if (pages.get(page) == optionsPage)
        showOptions();
      return true;
    }

    public boolean previous()
    {
      // Any cell edit in progress is committed before the page is left, so the value reaches the
      // model.
      if (optionsTable.isEditing())
        optionsTable.getCellEditor().stopCellEditing();
      page--;
      return true;
    }

    public boolean finish()
    {
      // optionsTable is null for SERVERS, which builds no options page.
      if (optionsTable != null && optionsTable.isEditing())
        optionsTable.getCellEditor().stopCellEditing();
      // The page on screen is applied once more before saving, just as next would do.
      Object current = pages.get(page);
      if (current instanceof DialogPanel && !((DialogPanel)current).applySettings())
        return false;
      return save();
    }

    public Dimension getPreferredSize()
    {
      return new Dimension(680, 380);
    }

    public String getTitle()
    {
      Object current = pages.get(page);
      if (current instanceof DialogPanel)
        return ((DialogPanel)current).getDescription();
      // Pages that aren't DialogPanels, such as the options page, show the dialog's own title.
      return VdrConfigDialog.this.getTitle();
    }

    public JComponent getComponent()
    {
      return (JComponent)pages.get(page);
    }
  }
}
