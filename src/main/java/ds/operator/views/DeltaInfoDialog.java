/*
 * Builds a table of one object's deltas and fills it during construction. The constructor sends a
 * BlockRequest for the path, reports any server error, then loads the answered blocks into
 * BlockEntryModel.
 */
package ds.operator.views;

import ds.api.BlockRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.errmsg.Messages;
import ds.operator.tables.SizeRenderer;
import ds.operator.views.table.BlockEntryModel;
import ds.util.windows.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The deltas of one storage object (BlockRequest mode 1 for the object's path).
 */
public final class DeltaInfoDialog extends BaseDialog {

  /** BlockRequest mode that lists the deltas of one object. */
  static final int MODE_DELTAS = 1;

  final BlockEntryModel deltas = new BlockEntryModel();
  final JTable table = new JTable(deltas);

  public DeltaInfoDialog(BaseDialog owner, boolean modal, ApiClient api, String objectPath) {
    super(owner, modal);
    setTitle(Messages.format("storageinfo.deltainfo.title", objectPath));
    // Only the size and stored-size columns are declared Long in BlockEntryModel, so only they are
    // shown in byte units.
    table.setDefaultRenderer(Long.class, new SizeRenderer());
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JScrollPane scroll = new JScrollPane(table);
    scroll.setPreferredSize(new Dimension(700, 250));
    getContentPane().add(scroll, BorderLayout.CENTER);
    try {
      BlockRequest request = new BlockRequest();
      request.mode = MODE_DELTAS;
      request.path = objectPath;
      api.send(request, BlockRequest.REQUEST_KIND);
      // After a server error is shown, the blocks are still loaded. A failed send instead jumps to
      // the catch and leaves the table empty.
      MessageDialogs.showApiError(this, request);
      deltas.load(request.blocks);
    } catch (Exception ex) {
      ErrorLogger.log(ex);
      // The error is shown over the owner, because this dialog has not been packed or shown yet.
      MessageDialogs.showError(owner, String.valueOf(ex.getMessage() != null ? ex.getMessage() : ex));
    }
    pack();
  }
}
