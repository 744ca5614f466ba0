/*
 * Builds the system configuration dialog as a tabbed dialog, adding one page per settings area in
 * the order of the addPage calls. Each panel is given this dialog and the shared ApiClient, and
 * most also get the inherited windowManager, so all pages work through the same server connection.
 * Two tabs are conditional: SNMP depends on a ping reply fetched during construction, and Web
 * Portal depends on a feature check. When a conditional tab is left out, the later tabs simply
 * move up one position.
 */
package ds.operator.dialogs.sysconfig;

import ds.api.PingMessage;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.util.dialog.TabbedDialog;
import app.operator.dialogs.panels.ClientSettingPanel;
import app.operator.dialogs.panels.DefaultsPanel;
import app.operator.dialogs.panels.KeyManagementPanel;
import app.operator.dialogs.panels.NotificationPanel;
import app.operator.dialogs.panels.SnmpPanel;
import app.operator.dialogs.panels.SoapPanel;
import app.operator.dialogs.panels.ToolsPanel;

public final class SysConfigDialog extends TabbedDialog
{
  public SysConfigDialog (DSOperator operator, boolean modal, final ApiClient api)
  {
    super (operator, modal);

    // The title and every tab caption come from Messages keys, so the visible text depends on the
    // loaded message bundle.
    setTitle (Messages.getString ("configuration.title"));

    // Defaults tab
    DefaultsPanel defaultsPage = new DefaultsPanel (this, windowManager, api);
    addPage (Messages.getString ("configuration.defaults.title"), defaultsPage);

    // Notification tab
    NotificationPanel notificationPage = new NotificationPanel (this, windowManager, api);
    addPage (Messages.getString ("configuration.notification.title"), notificationPage);
    // The defaults page gets a reference to the notification page, so this assignment has to
    // follow the notification page's construction.
    defaultsPage.notificationPanel = notificationPage;

    // SNMP tab, only when the server reports an SNMP port
    try {
      // Any exception from the ping or from building the SNMP panel is caught below, so the dialog
      // still opens, only without the SNMP tab.
      final PingMessage pingMessage = new PingMessage ();
      api.send (pingMessage, PingMessage.GET);
      MessageDialogs.showApiError (SysConfigDialog.this, pingMessage);
      // snmpPort is read after the GET send. Only -1 skips the tab; any other value, including 0,
      // adds it.
      if ((int)pingMessage.snmpPort != -1) {
        SnmpPanel snmpPage = new SnmpPanel (this, windowManager, api);
        addPage (Messages.getString ("configuration.snmp.title"), snmpPage);
      }
    } catch (Exception ex) {}

    // Tools tab
    ToolsPanel toolsPage = new ToolsPanel ();
    addPage (Messages.getString ("configuration.tools.tile"), toolsPage);

    // SOAP tab
    SoapPanel soapPage = new SoapPanel (this, windowManager, api);
    addPage (Messages.getString ("configuration.soap.title"), soapPage);

    // DSClient settings tab
    ClientSettingPanel clientSettingPage = new ClientSettingPanel (this, windowManager, api);
    addPage (Messages.getString ("configuration.dsclientsetting.title"), clientSettingPage);

    // Key management tab
    KeyManagementPanel keyManagementPage = new KeyManagementPanel (this, api);
    addPage (Messages.getString ("configuration.key.management.title"), keyManagementPage);

    // Web Portal tab
    boolean hasWebPortal = DSOperator.isFeatureEnabled (11);
    if (hasWebPortal) {
      WebPortalPanel webPortalPage = new WebPortalPanel (this, windowManager, api);
      addPage (Messages.getString ("configuration.webportal.title"), webPortalPage);
    }
  }
}
