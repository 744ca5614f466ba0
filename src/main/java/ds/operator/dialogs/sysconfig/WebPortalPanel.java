/*
 * Provides the web portal settings page: the default bandwidth limits to and from the system, a
 * default storage quota, and the storage group to use. The constructor lays out the controls, then
 * loads all three from the server through the shared ApiClient. checkPage writes them back in the
 * same order and stops at the first failure. quotaInfo is one QuotaSettings object that is loaded,
 * passed to the quota dialog, shown by refreshQuotaText and sent by checkPage. The storage group
 * list is rebuilt by reloadStorageGroups at startup and again after the group management dialog
 * closes.
 */
package ds.operator.dialogs.sysconfig;

import ds.api.ClientQuotaMessage;
import ds.api.QuotaEntry;
import ds.api.QuotaSettings;
import ds.api.StorageGroup;
import ds.api.StorageGroupMessage;
import ds.api.WebPortalQuotaMessage;
import ds.api.abstractapi.ApiClient;
import widgets.beans.IconButton;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.help.HelpTopics;
import app.operator.dialogs.SetDefaultQuotaDialog;
import ds.operator.dialogs.extendfs.StorageGroupsDialog;
import license.operator.misc.QuotaField;
import ds.util.ComboItem;
import ds.util.SwingUtils;
import ds.util.dialog.FocusablePage;
import ds.util.locale.NumberFormats;
import ds.util.windows.DialogStack;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class WebPortalPanel extends FocusablePage
{
  /**
   * The title reported to the tabbed dialog is the help topic constant.
   */
  @Override
  public final String getPageTitle ()
  {
    return HelpTopics.WEB_PORTAL;
  }

  ApiClient api;
  DialogStack windowManager;
  JDialog ownerDialog;
  /**
   * Starts as a fresh object, so refreshQuotaText and checkPage have something to work with even
   * when the server returns no quota entry.
   */
  QuotaSettings quotaInfo = new QuotaSettings ();

  /**
   * Components are created, then laid out, then api is stored and handed to the quota fields, and
   * only after that is the server queried. The loading code uses the api field, so it has to stay
   * after that assignment.
   */
  public WebPortalPanel (SysConfigDialog _ownerDialog, DialogStack _wm, final ApiClient _api)
  {
    ownerDialog = _ownerDialog;
    windowManager = _wm;
    bandwidthPanel        = new JPanel ();
    toSystemLabel         = new JLabel ();
    fromSystemLabel       = new JLabel ();
    toSystemQuotaField    = new QuotaField ();
    fromSystemQuotaField  = new QuotaField ();
    quotaPanel            = new JPanel ();
    clientQuotaLabel      = new JLabel ();
    quotaField            = new JTextField ();
    clientQuotaButton     = new IconButton (false);
    spacerPanel           = new JPanel ();
    storageGroupPanel     = new JPanel ();
    storageGroupLabel     = new JLabel ();
    storageGroupCombo     = new JComboBox ();
    storageGroupButton    = new IconButton (false);
    setLayout (new GridBagLayout ());

    bandwidthPanel.setBorder (BorderFactory.createTitledBorder (Messages.getString ("configuration.webportal.bandwidth")));
    bandwidthPanel.setLayout (new GridBagLayout ());

    toSystemLabel.setLabelFor (toSystemQuotaField);
    toSystemLabel.setText (Messages.getString ("configuration.defaults.tosystem"));
    GridBagConstraints gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets (0, 5, 0, 5);
    bandwidthPanel.add (toSystemLabel, gridBagConstraints);

    fromSystemLabel.setLabelFor (fromSystemQuotaField);
    fromSystemLabel.setText (Messages.getString ("configuration.defaults.fromsystem"));
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets (5, 5, 5, 5);
    bandwidthPanel.add (fromSystemLabel, gridBagConstraints);

    toSystemQuotaField.setMinimumSize (new Dimension (120, 27));
    toSystemQuotaField.setPreferredSize (new Dimension (120, 27));
    // Only an action event from the field marks the page modified.
    toSystemQuotaField.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt)
      {
        setModified (true);
      }
    });
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    bandwidthPanel.add (toSystemQuotaField, gridBagConstraints);

    fromSystemQuotaField.setMinimumSize (new Dimension (120, 27));
    fromSystemQuotaField.setPreferredSize (new Dimension (120, 27));
    fromSystemQuotaField.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt)
      {
        setModified (true);
      }
    });
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets (5, 0, 5, 0);
    bandwidthPanel.add (fromSystemQuotaField, gridBagConstraints);

    // No gridx or gridy is set, so the relative defaults place the bandwidth panel in the first
    // cell, above the quota panel on row 1.
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets (5, 5, 5, 5);
    add (bandwidthPanel, gridBagConstraints);

    quotaPanel.setBorder (BorderFactory.createTitledBorder (Messages.getString ("configuration.defaults.web.storagequota")));
    quotaPanel.setLayout (new GridBagLayout ());

    // The label is tied to the "..." button rather than to the text field, so its mnemonic moves
    // focus to the button.
    clientQuotaLabel.setLabelFor (clientQuotaButton);
    clientQuotaLabel.setText (Messages.getString ("configuration.defaults.web.clientquota"));
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets (2, 5, 5, 5);
    quotaPanel.add (clientQuotaLabel, gridBagConstraints);

    // The field cannot be edited; its text changes only through refreshQuotaText.
    quotaField.setEditable (false);
    quotaField.setMinimumSize (new Dimension (160, 27));
    quotaField.setOpaque (false);
    quotaField.setPreferredSize (new Dimension (170, 27));
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets (2, 0, 5, 5);
    quotaPanel.add (quotaField, gridBagConstraints);

    clientQuotaButton.setText ("...");
    clientQuotaButton.setMargin (new Insets (2, 5, 2, 5));
    clientQuotaButton.setMaximumSize (new Dimension (60, 27));
    clientQuotaButton.setMinimumSize (new Dimension (30, 27));
    clientQuotaButton.setPreferredSize (new Dimension (30, 27));
    clientQuotaButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt)
      {
        clientQuotaButtonActionPerformed (evt);
      }
    });
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets (2, 0, 5, 5);
    quotaPanel.add (clientQuotaButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets (5, 5, 5, 5);
    add (quotaPanel, gridBagConstraints);

    // On row 3 with weighty 1.0, the spacer takes all the extra height, so the three titled panels
    // stay at the top.
    spacerPanel.setPreferredSize (new Dimension (400, 10));

    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    add (spacerPanel, gridBagConstraints);

    storageGroupPanel.setBorder (BorderFactory.createTitledBorder (Messages.getString ("configuration.webportal.storagegroup")));
    storageGroupPanel.setLayout (new GridBagLayout ());

    storageGroupLabel.setLabelFor (storageGroupCombo);
    storageGroupLabel.setText (Messages.getString ("configuration.webportal.storagegroup.label"));
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets (2, 5, 5, 5);
    storageGroupPanel.add (storageGroupLabel, gridBagConstraints);

    storageGroupCombo.setMaximumSize (new Dimension (32767, 20));
    storageGroupCombo.setMinimumSize (new Dimension (200, 27));
    storageGroupCombo.setPreferredSize (new Dimension (200, 27));
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets (2, 5, 5, 5);
    storageGroupPanel.add (storageGroupCombo, gridBagConstraints);

    storageGroupButton.setText ("...");
    storageGroupButton.setMargin (new Insets (2, 5, 2, 5));
    storageGroupButton.setMaximumSize (new Dimension (60, 27));
    storageGroupButton.setMinimumSize (new Dimension (30, 27));
    storageGroupButton.setPreferredSize (new Dimension (30, 27));
    storageGroupButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt)
      {
        storageGroupButtonActionPerformed (evt);
      }
    });
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets (2, 0, 5, 5);
    storageGroupPanel.add (storageGroupButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets (5, 5, 5, 5);
    add (storageGroupPanel, gridBagConstraints);

    api = _api;
    // The two bandwidth fields get the owner dialog and api before any values are loaded into
    // them.
    toSystemQuotaField.owner = _ownerDialog;
    fromSystemQuotaField.owner = _ownerDialog;
    toSystemQuotaField.api = api;
    fromSystemQuotaField.api = api;
    // Labels from different titled panels are given one width so their fields line up in a single
    // column.
    SwingUtils.equalizeLabelWidths (new JLabel[] { toSystemLabel, fromSystemLabel, clientQuotaLabel, storageGroupLabel });
    try {
      // get client bandwidth
      ClientQuotaMessage msg = new ClientQuotaMessage ();
      // Both ids are sent as -1L, and only the first result is used. An empty result leaves both
      // fields as they were created.
      msg.clientId = -1L;
      msg.storageId = -1L;
      api.send (msg, ClientQuotaMessage.GET);
      MessageDialogs.showApiError (this, msg);
      if (msg.results.size () != 0) {
        QuotaEntry q = (QuotaEntry)msg.results.get (0);
        fromSystemQuotaField.setValues (q.fromUnit, q.fromValue);
        toSystemQuotaField.setValues (q.toUnit, q.toValue);
      }

      // get client quota data
      WebPortalQuotaMessage qmsg = new WebPortalQuotaMessage ();
      // The quota is requested with id -2L. A showApiError return of 1 skips the update; otherwise
      // the text is refreshed, from the fresh quotaInfo if no result came back.
      qmsg.id = -2L;
      api.send (qmsg, WebPortalQuotaMessage.GET);
      int retVal = MessageDialogs.showApiError (this, qmsg);
      if (retVal != 1) {
        if (qmsg.results.size () > 0)
          quotaInfo = (QuotaSettings)qmsg.results.get (0);
        refreshQuotaText ();
      }

      // The list has to be filled before the current group can be matched against it.
      reloadStorageGroups ();

      // select the current storage group
      StorageGroupMessage gmsg = new StorageGroupMessage ();
      api.send (gmsg, StorageGroupMessage.GET_CURRENT);
      retVal = MessageDialogs.showApiError (this, gmsg);
      // On an API error or an empty reply the constructor ends here, leaving the first item, the
      // default group with value 0, selected as the combo's first added entry.
      if (retVal == 1)
        return;

      if (gmsg.results.size () == 0)
        return;

      StorageGroup group = (StorageGroup)gmsg.results.get (0);

      for (int i = 0; i < storageGroupCombo.getItemCount (); i++ ) {
        ComboItem cbi = (ComboItem)storageGroupCombo.getItemAt (i);

        // If no entry matches the current group's id, the selection stays on the default group.
        if (group.id == cbi.value) {
          storageGroupCombo.setSelectedIndex (i);
          break;
        }
      }
    } catch (Exception ex) {
      // An exception at any step is logged, and the remaining loading steps are skipped.
      ErrorLogger.log (ex);
    }
  }

  // reloads the storage group list, starting with the default group
  final void reloadStorageGroups ()
  {
    // The default group entry with value 0L is always added first, so the combo is never empty,
    // even when the LIST call fails.
    storageGroupCombo.removeAllItems ();
    storageGroupCombo.addItem (new ComboItem (Messages.getString ("storagegroup.default.name"), 0L));

    try {
      StorageGroupMessage msg = new StorageGroupMessage ();
      api.send (msg, StorageGroupMessage.LIST);
      // On an API error only the default entry remains.
      if (MessageDialogs.showApiError (this, msg) == 1)
        return;

      for (int i = 0; i < msg.results.size (); i++) {
        StorageGroup entry = (StorageGroup)msg.results.get (i);
        // Each entry shows its name and id. MessageFormat formats the id with the locale's number
        // format, so an id of 1234 appears as "Archive (1,234)" in an English locale.
        storageGroupCombo.addItem (new ComboItem (MessageFormat.format ("{0} ({1})", entry.name, entry.id), entry.id));
      }
    } catch (Exception ex) {
      ErrorLogger.log (ex);
      return;
    }
  }

  /**
   * Remembers the selected group's value, reloads the list after the dialog closes, and selects
   * the same value again.
   */
  private void storageGroupButtonActionPerformed (ActionEvent evt)
  {
    // 0L, the default group's value, is used when the combo is empty.
    long groupId = 0L;
    if (storageGroupCombo.getItemCount () > 0) {
      ComboItem cbi = (ComboItem)storageGroupCombo.getSelectedItem ();
      groupId = cbi.value;
    }

    StorageGroupsDialog dlg = new StorageGroupsDialog (ownerDialog, api);
    dlg.setLocationRelativeTo (this);
    windowManager.add (dlg);
    dlg.show ();
    windowManager.remove (dlg);

    // reload and keep the previous selection
    reloadStorageGroups ();
    // If the remembered group no longer exists, no entry matches, and the selection stays on the
    // first item that was added, the default group.
    for (int i = 0; i < storageGroupCombo.getItemCount (); i++) {
      ComboItem cbi = (ComboItem)storageGroupCombo.getItemAt (i);
      if (groupId == cbi.value) {
        storageGroupCombo.setSelectedIndex (i);
        return;
      }
    }
  }

  private void clientQuotaButtonActionPerformed (ActionEvent evt)
  {
    // quotaInfo itself is handed to the dialog. After a result of 1 the text is rebuilt from
    // quotaInfo, and checkPage later sends this same object.
    SetDefaultQuotaDialog dlg = new SetDefaultQuotaDialog (ownerDialog, true, quotaInfo, api);
    dlg.setTitle (Messages.getString ("configuration.defaultls.setdefaultsquota.title"));
    // The shared quota dialog is adapted for the default quota: its customer panel is hidden and
    // its client panel's border is retitled.
    dlg.customerPanel.setVisible (false);
    TitledBorder border = (TitledBorder)dlg.clientPanel.getBorder ();
    border.setTitle (Messages.getString ("configuration.defaults.web.storagequota"));
    dlg.helpTopic = HelpTopics.SET_DEFAULTS_QUOTA;
    // pack runs after the customer panel is hidden, so the dialog is sized without it.
    dlg.pack ();
    dlg.setLocationRelativeTo (ownerDialog);
    windowManager.add (dlg);
    dlg.show ();
    windowManager.remove (dlg);
    // Any result other than 1 leaves the page and its text unchanged.
    if (dlg.result == 1) {
      setModified (true);
      refreshQuotaText ();
    }
  }

  /**
   * Builds the quota text. For example, clientQuota 500, clientUnit 1 and clientCalc 1 give the
   * formatted 500, the common.mb text and the common.storedsize text in parentheses. Any unit other
   * than 1 shows the GB text. A clientCalc outside 0–2 adds no suffix. A clientQuota of 0 or less
   * shows the unlimited text.
   */
  final void refreshQuotaText ()
  {
    NumberFormat nf = NumberFormats.getNumberFormat ();

    String s = "";
    if (quotaInfo.clientQuota > 0L) {
      s += nf.format (quotaInfo.clientQuota);
      if (quotaInfo.clientUnit == 1)
        s += " "+Messages.getString ("common.mb");
      else
        s += " "+Messages.getString ("common.gb");
      if (quotaInfo.clientCalc == 0L)
        s += " ("+Messages.getString ("common.protectedsize")+")";
      else if (quotaInfo.clientCalc == 1L)
        s += " ("+Messages.getString ("common.storedsize")+")";
      else if (quotaInfo.clientCalc == 2L)
        s += " ("+Messages.getString ("common.nativesize")+")";
    }
    else
      s = Messages.getString ("common.unlimited");
    quotaField.setText (s);
    // Puts the caret at the start, so the beginning of a long quota text stays visible in the
    // field.
    quotaField.setCaretPosition (0);
  }

  /**
   * Validates the inputs first, so a failed check focuses the offending field and sends nothing.
   * It then sends bandwidth, quota and storage group in that order and returns false at the first
   * error or exception. Settings sent before a failure stay applied on the server. The page is
   * marked unmodified and true is returned only after all sends succeed.
   */
  @Override
  public final boolean checkPage ()
  {
    // The generic range check for this page runs before the two bandwidth fields are checked
    // individually.
    if (!SwingUtils.validateRangeFields (this))
      return false;

    if (!toSystemQuotaField.isValueValid ()) {
      toSystemQuotaField.requestFocus ();
      return false;
    }

    if (!fromSystemQuotaField.isValueValid ()) {
      fromSystemQuotaField.requestFocus ();
      return false;
    }

    try {
      // set client bandwidth
      ClientQuotaMessage msg = new ClientQuotaMessage ();
      QuotaEntry entry = new QuotaEntry ();
      // id and parentId are both -1L, the same value the constructor uses for its GET.
      entry.id = -1L;
      entry.parentId = -1L;
      entry.toValue= toSystemQuotaField.getValue ();
      entry.toUnit = toSystemQuotaField.getUnit ();
      entry.fromValue = fromSystemQuotaField.getValue ();
      entry.fromUnit = fromSystemQuotaField.getUnit ();
      msg.items.add (entry);
      api.send (msg, ClientQuotaMessage.SET);
      if (MessageDialogs.showApiError (this, msg) == 1)
        return false;

      // set storage quota
      WebPortalQuotaMessage qmsg = new WebPortalQuotaMessage ();
      // quotaInfo is sent as it stands, whether it was loaded from the server, changed through the
      // quota dialog, or left as the fresh default.
      qmsg.items.add (quotaInfo);
      api.send (qmsg, WebPortalQuotaMessage.SET);
      if (MessageDialogs.showApiError (this, qmsg) == 1)
        return false;

      // set storage group
      ComboItem cbi = (ComboItem)storageGroupCombo.getSelectedItem ();
      // With no item selected (the list was never loaded), the server's current group is kept.
      if (cbi != null) {
        StorageGroupMessage gmsg = new StorageGroupMessage ();
        // The default group entry sends groupId 0.
        gmsg.groupId = cbi.value;
        api.send (gmsg, StorageGroupMessage.SET);
        if (MessageDialogs.showApiError (this, gmsg) == 1)
          return false;
      }
    } catch (Exception ex) {
      ErrorLogger.log (ex);
      return false;
    }

    // Reached only when every message succeeded.
    setModified (false);
    return true;
  }

  /**
   * The bandwidth fields are read by checkPage through getValue and getUnit. Their owner and api
   * are set in the constructor.
   */
  private QuotaField fromSystemQuotaField;
  private QuotaField toSystemQuotaField;
  private JButton clientQuotaButton;
  private JButton storageGroupButton;
  /**
   * Holds ComboItem entries whose value is a group id, with 0 used for the default group.
   */
  JComboBox storageGroupCombo;
  private JLabel toSystemLabel;
  private JLabel fromSystemLabel;
  private JLabel clientQuotaLabel;
  private JLabel storageGroupLabel;
  private JPanel bandwidthPanel;
  private JPanel spacerPanel;
  private JPanel quotaPanel;
  private JPanel storageGroupPanel;
  /**
   * A read-only display whose text is set only by refreshQuotaText.
   */
  private JTextField quotaField;
}
