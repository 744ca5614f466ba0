/*
 * Collects a local target file for one storage object and hands the restore off. The constructor
 * builds the RestoreRequest from the six path ids, the object id and the flags, then lays out the
 * form. Restore sends OP_START and, on success, opens a RestoreMonitorFrame with the same request,
 * target file, records flag and chunk size, then closes the dialog with result 1. Cancel closes it
 * with result 0. The request is built once and resent unchanged on each Restore click.
 */
package ds.operator.views;

import ds.api.RestoreRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.windows.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Restores one storage object to a local file: asks for the file, starts the restore on the
 * server and follows it in a RestoreMonitorFrame on the console's desktop.
 */
public final class RestoreDialog extends BaseDialog {

  /** Bytes asked for per read of the download. */
  static final long CHUNK_SIZE = 65536L;

  private final ApiClient api;
  private final RestoreRequest request = new RestoreRequest();
  private final boolean records;

  final JTextField targetField = new JTextField(30);
  final JButton browseButton = new JButton("...");
  final JButton restoreButton = new JButton();
  final JButton cancelButton = new JButton();
  /** The monitor of the started restore, null until Restore succeeded. */
  RestoreMonitorFrame monitor;

  public RestoreDialog(BaseDialog owner, boolean modal, ApiClient api, long pathId1, long pathId2, long pathId3,
      long pathId4, long pathId5, long pathId6, long objectID, String path, boolean records) {
    super(owner, modal);
    this.api = api;
    this.records = records;
    // The server's PlatformFlag picks the separator for the storage path. Value 2 gives '/', and
    // any other value or a missing property gives a backslash.
    Integer platform = (Integer) api.getServerProperties().get("PlatformFlag");
    char sep = platform != null && platform.intValue() == 2 ? '/' : '\\';
    // Example: ids 1 to 6 with '/' give "1/2/3/4/5/6.*". The leading empty string makes the +
    // chain build a String; without it, pathId1 + sep would be a numeric sum.
    request.storagePath = "" + pathId1 + sep + pathId2 + sep + pathId3 + sep + pathId4 + sep + pathId5 + sep + pathId6 + ".*";
    request.fileId = objectID;
    request.name = path;
    // The records choice reaches the server only through this flag bit, and it is also passed on
    // to the monitor.
    request.flags = records ? 0x20L : 0L;
    // Takes the text after whichever separator comes last. With neither separator, lastIndexOf
    // gives -1 and the whole path is used; for example, "a/b\c.txt" gives "c.txt".
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    // A path that ends in a separator leaves an empty name, so the default file becomes
    // restore-<objectID> in the user's home directory.
    targetField.setText(new File(System.getProperty("user.home"), name.length() > 0 ? name : "restore-" + objectID).getPath());
    setTitle(Messages.get("restore.title"));

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4);
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(Messages.get("restore.object")), c);
    c.gridx = 1;
    c.gridwidth = 2;
    panel.add(new JLabel(path), c);
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    JLabel targetLabel = new JLabel(Messages.get("restore.target"));
    targetLabel.setLabelFor(targetField);
    panel.add(targetLabel, c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    panel.add(targetField, c);
    c.gridx = 2;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    panel.add(browseButton, c);
    JPanel buttons = new JPanel();
    restoreButton.setIcon(Icons.RESTORE);
    restoreButton.setText(Messages.get("button.restore"));
    cancelButton.setIcon(Icons.CANCEL);
    cancelButton.setText(Messages.get("button.cancel"));
    buttons.add(restoreButton);
    buttons.add(cancelButton);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.EAST;
    panel.add(buttons, c);
    getContentPane().add(panel);

    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        // The chooser starts at the current text, and cancelling it leaves the field unchanged.
        chooser.setSelectedFile(new File(targetField.getText()));
        if (chooser.showSaveDialog(RestoreDialog.this) == JFileChooser.APPROVE_OPTION) {
          targetField.setText(chooser.getSelectedFile().getPath());
        }
      }
    });
    restoreButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startRestore();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setResult(0);
        setVisible(false);
        dispose();
      }
    });
    // Pressing Enter in the form triggers Restore.
    getRootPane().setDefaultButton(restoreButton);
    pack();
  }

  /** Starts the restore on the server and shows its monitor; the dialog stays open on an error. */
  void startRestore() {
    String target = targetField.getText().trim();
    // Only a blank target is rejected here; the text is not otherwise checked.
    if (target.length() == 0) {
      MessageDialogs.showMessage(this, Messages.get("restore.target.missing"), JOptionPane.WARNING_MESSAGE);
      return;
    }
    try {
      api.send(request, RestoreRequest.OP_START);
      // On a nonzero result from showApiError, the method returns with the dialog still open and
      // no monitor created.
      if (MessageDialogs.showApiError(this, request) != 0) {
        return;
      }
      // The monitor receives the same request object that OP_START was sent with.
      monitor = new RestoreMonitorFrame(api, request, new File(target), records, CHUNK_SIZE);
      monitor.setTitle(Messages.format("restore.monitor.title", request.name));
      // The frame goes onto the console's desktop before it is shown, so DSOperator.instance must
      // already exist.
      DSOperator.instance.desktop.add(monitor);
      monitor.setVisible(true);
      setResult(1);
      setVisible(false);
      dispose();
    } catch (Exception ex) {
      ErrorLogger.log(ex);
      // String.valueOf shows a null exception message as the text "null".
      MessageDialogs.showMessage(this, String.valueOf(ex.getMessage()), JOptionPane.ERROR_MESSAGE);
    }
  }
}
