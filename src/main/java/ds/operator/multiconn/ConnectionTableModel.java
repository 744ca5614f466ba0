/*
 * Table model listing server connections, with a blank first column header and a system column.
 * addConnection shows a connection dialog loaded from an item. On OK it copies the dialog's
 * connection and login data into the item, runs a version check when licensing is on, and adds a
 * row. run first rewrites the stored host entries to the default port, once, and records this in
 * the IANAUpdated setting. It then continues with the base class's run.
 */
package ds.operator.multiconn;

import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.multiconn.ConnectionItem;
import ds.multiconn.ConnectionRow;
import ds.multiconn.ConnectionTableBase;
import ds.operator.Capabilities;
import ds.operator.DSOperator;
import app.operator.dialogs.ConnectionDialog;
import license.operator.misc.LicenseCheck;
import ds.util.AppContext;
import ds.util.ConfigSection;
import ds.util.LaunchRequest;
import ds.util.SettingsCodec;
import ds.util.SwingUtils;
import ds.util.VersionRequirements;
import ds.util.windows.MainWindow;

import java.util.NoSuchElementException;

public final class ConnectionTableModel
  extends ConnectionTableBase {

  private String[] columnNames = {
    "",
    Messages.getMessage("table.connection.dssystem")
  };


  /**
   * Set once the host rewrite is done or found unnecessary; stays false while the operator has no
   * app context, so later runs check again.
   */
  private boolean ianaUpdated = false;

  /**
   * ConnectionTableModel()
   *
   * @param owner DSOperator
   */
  public ConnectionTableModel(DSOperator owner) {
    super(owner);
  }

  /**
   * getColumnName()
   *
   * @param idx int
   * @return String
   */
  public final String getColumnName(int idx) {
    String name = "Error :(";
    // Any index at or past getColumnCount returns the placeholder text instead of a name.
    if(idx < this.getColumnCount()) {
      name = columnNames[idx];
    }
    return name;
  }

  /**
   * addConnection()
   *
   * @param item ConnectionItem
   */
  public final synchronized void addConnection(ConnectionItem item) {
    try {
      // Once the model is closed, no dialog is shown and the item is left unchanged.
      if(closed) {
        return;
      }

      ConnectionDialog dialog = new ConnectionDialog(operator, true);
      dialog.setLocation(SwingUtils.getCenteredLocation(operator, dialog));
      dialog.loadFrom(item);

      // A result of 1 is the only one taken as acceptance; any other result leaves the item
      // untouched and adds no row.
      if(dialog.result == 1) {
        item.setConnection(dialog.connection);
        item.getTableListener().attach(this);

        item.setUserName(dialog.userField.getText());
        item.setPassword( new String(dialog.passwordField.getPassword()));
        item.setServer(dialog.serverCombo.getSelectedItem().toString());

        String settings = SettingsCodec.encode(dialog.settingsField.getValue());

        boolean connected;
        // With licensing off, the connection counts as usable without any check. Otherwise only
        // the VersionRequirements check, built from the request's connection, parent and names,
        // decides.
        if(!LicenseCheck.enabled) {
          connected = true;
        } else {
          LaunchRequest request = new LaunchRequest();
          request.parent = dialog;
          request.settings = settings;
          request.connection = dialog.connection;
          request.productName = "DS-Operator";
          request.productId = Capabilities.OPERATOR_ID;
          request.jarName = "dsoper.jar";
          request.systemName = "DS-System";
          request.systemExecutable = "dssys.exe";
          request.systemService = "dssystem";
          request.systemId = Capabilities.SYSTEM_ID;
          request.requiredSystemId = Capabilities.SYSTEM_ID;
          request.checkOperator = true;
          request.checkSystem = true;
          request.listener = null;
          VersionRequirements check = new VersionRequirements();
          check.connection = request.connection;
          check.parent = request.parent;
          check.guiName = request.productName;
          check.serverName = request.systemName;
          check.showErrors = true;
          connected = SwingUtils.checkRequirements(check);
        }

        // The row is inserted either way, so an item whose check failed is still listed, with its
        // connection closed.
        if(!connected) {
          dialog.connection.close();
        }
        ConnectionRow row = new ConnectionRow(item);
        insertRow(row);
      }

    } catch(Exception ex) {
      ErrorLogger.logException(ex);
    }
  }

  public final void run() {
    if(!ianaUpdated) {
      AppContext context = operator.getAppContext();

      if(context != null) {
        ConfigSection config = context.config;
        boolean needsRewrite = false;

        try {
          // A missing key counts the same as "false" in any letter case; any other value marks the
          // rewrite as already done.
          if(config.get("connect", "IANAUpdated").compareToIgnoreCase("false") == 0) {
            needsRewrite = true;
          }
        } catch(NoSuchElementException nse) {
          needsRewrite = true;
        }

        if(needsRewrite) {
          // rewrite every stored host entry to port 4404, keeping its comment
          try {
            // Reads host0, host1 and so on until get throws NoSuchElementException; that exception
            // is the normal way out and is where the flag is set and saved.
            for(int i = 0; true; i++) {
              String entry = config.get("connect", "host" + i);

              int pos = entry.trim().indexOf(' ');
              if(pos < 0) pos = entry.trim().length();
              String host = entry.trim().substring(0, pos).trim();
              // For "srv 1234 main office", host is "srv", info is "1234 main office" and the
              // comment becomes "main office"; for "srv" alone, both info and the comment are
              // empty.
              String info = entry.trim().substring(pos).trim();

              pos = info.indexOf(' ');
              String cmt = "";

              if(pos > 0) {
                cmt = info.substring(pos).trim();
              }

              // The old port is dropped and the comment kept, so the example above becomes "srv",
              // the default port and "main office", joined by single spaces.
              String server = host + " " + MainWindow.DEFAULT_PORT + " " + cmt;
              config.set("connect", "host" + i, server);
            }
          } catch(NoSuchElementException nse) {
            config.set("connect", "IANAUpdated", "true");
            context.save();
            ianaUpdated = true;
          }
        } else {
          ianaUpdated = true;
        }
      }
    }
    super.run();
  }
}
