/*
 * Shows progress of a server-side file restore and then downloads the restored file to a local
 * target. The constructor builds the frame and a download request copied from the restore request,
 * then starts a worker thread running run(). run() first polls the restore status once a second
 * until the request reaches the running state. It then reads one chunk per pass into the target
 * file until the expected size is reached. Hiding the frame, through the cancel button or the
 * close handler, ends the loop. After the loop, an unfinished transfer's stream is closed and the
 * server is told to close the download.
 */
package ds.operator.views;

import ds.api.FileEntry;
import ds.api.DownloadRequest;
import ds.api.FileListRequest;
import ds.api.RestoreRequest;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.ErrorLogger;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.pictures.Icons;
import ds.util.BusyGuard;
import ds.util.TextUtil;
import ds.util.UtilException;
import ds.util.locale.NumberFormats;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public final class RestoreMonitorFrame extends JInternalFrame implements Runnable {

// Constants (state):

  private long stateUnset      = -1L;
  /**
   * run() compares the request state only against stateUnset, stateIdle, stateStarting,
   * stateRunning, stateFailed and stateCancelled.
   */
  private long stateIdle       =  0L;
  private long stateStarting   =  1L;
  private long stateRunning    =  2L;
  /**
   * stateReady and stateDone carry the same values as stateStarting and stateRunning, so a request
   * state of 1 or 2 matches either name.
   */
  private long stateReady      =  1L;
  private long stateDone       =  2L;
  private long stateFailed     =  3L;
  private long stateCancelled  =  4L;
  private long stateTimeout    =  5L;
  private long stateRetry      =  6L;
  private long stateSkipped    =  7L;
  private long stateQueued     =  8L;
  private long stateHeld       =  9L;
  private long stateClosed     = 10L;

// Synchronization:

  BusyGuard operationGuard = new BusyGuard();

// Fields:

  private ApiClient remoteService = null;

  /**
   * Polled with OP_STATUS while its state is idle or starting; once it is running it is no longer
   * sent.
   */
  private RestoreRequest restoreRequest = null;

  /**
   * received counts bytes written so far and is also the position the next read continues from; a
   * value of 0 makes run() open the transfer.
   */
  private DownloadRequest downloadRequest = null;

  private File targetFile = null;

  /**
   * Created lazily on the first download pass and set back to null once closed. A non-null value
   * after the loop therefore means the transfer did not finish.
   */
  private BufferedOutputStream outputStream = null;

  /**
   * When true, a record listing taken right after the open may move the start offset and the end
   * position.
   */
  private boolean verifyRecords = false;

  /**
   * End position in bytes: the totalSize reported by OP_OPEN, or offset plus length from a
   * matching record.
   */
  private long totalBytes = 0L;

// Components:

  private JButton cancelButton = new JButton();

  private JPanel mainPanel = new JPanel();

  private JLabel progressLabel = new JLabel();

  private JLabel statusLabel = new JLabel();

  private JProgressBar progressBar = new JProgressBar();

  private JTextField statusField = new JTextField();

 /*
  * Constructor.
  */

  public RestoreMonitorFrame(ApiClient remoteService, RestoreRequest restoreRequest, File targetFile, boolean verifyRecords, long chunkSize) {

    super();
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

    setClosable(true);
    setIconifiable(true);
    setFrameIcon(Icons.MONITOR);

    mainPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("SysBackupMonitor.progress")));
    mainPanel.setMinimumSize(new Dimension(400, 180));
    mainPanel.setPreferredSize(new Dimension(400, 180));
    mainPanel.setLayout(new GridBagLayout());
    statusLabel.setLabelFor(statusField);
    statusLabel.setText(Messages.get("SysBackupMonitor.status"));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4,4,4,4);
    mainPanel.add(statusLabel, gridBagConstraints);
    statusField.setEditable(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(4,4,4,4);
    mainPanel.add(statusField, gridBagConstraints);
    progressLabel.setLabelFor(progressBar);
    progressLabel.setText(Messages.get("DiscTapeMonitor.progress"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(4,4,4,4);
    mainPanel.add(progressLabel, gridBagConstraints);
    // A maximum of 10000 lets the bar show hundredths of a percent; 42.17% becomes the value 4217.
    progressBar.setMaximum(10000);
    progressBar.setStringPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(4,4,4,4);
    mainPanel.add(progressBar, gridBagConstraints);
    cancelButton.setIcon(Icons.CANCEL);
    cancelButton.setText(Messages.get("button.cancel"));
    cancelButton.setDefaultCapable(false);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        cancel();
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(4,4,4,4);
    mainPanel.add(cancelButton, gridBagConstraints);

    getContentPane().add(mainPanel);
    pack();

    this.remoteService = remoteService;
    this.restoreRequest = restoreRequest;
    this.targetFile = targetFile;
    this.verifyRecords = verifyRecords;

    // The download request targets the same session, volume, folder, file, parent, name and flags
    // as the restore request.
    downloadRequest = new DownloadRequest();
    downloadRequest.sessionId = restoreRequest.sessionId;
    downloadRequest.volume = restoreRequest.volume;
    downloadRequest.folderId = restoreRequest.folderId;
    downloadRequest.fileId = restoreRequest.fileId;
    downloadRequest.parentId = restoreRequest.parentId;
    downloadRequest.name = restoreRequest.name;
    downloadRequest.flags = restoreRequest.flags;
    // Starting at 0 sends run() through the open branch on its first download pass.
    downloadRequest.received = 0L;
    downloadRequest.chunkSize = chunkSize;
    downloadRequest.requestType = 9L;

    // Stays disabled until run() sees the frame become visible.
    cancelButton.setEnabled(false);

    try {
      // The worker starts before any caller can show the frame, which is why run() begins by
      // waiting for visibility. A failure to start is only logged, so the frame then never polls.
      Thread worker = new Thread(this);
      worker.setPriority(Thread.NORM_PRIORITY);
      worker.start();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    // Attached last; closing the frame notifies the operator and hides it, and the hidden frame
    // stops the worker loop.
    addInternalFrameListener(new InternalFrameCloseHandler(this));
  }

 /*
  * Override: JInternalFrame
  */

  @Override
  public final void pack() {

    // Runs before super.pack() so that whatever it changes on the components is in place when the
    // layout is measured.
    TextUtil.applyMnemonics(this);
    super.pack();
  }

 /*
  * Override: Runnable
  */

  @Override
  public final void run() {

    long currentTime;
    long previousTime;

    // Waits in 300 ms steps until the frame is shown.
    while (isVisible() == false) {
      try {
        Thread.yield();
        Thread.sleep(300L);
      } catch (Exception e) {
        ;
      }
    }

    NumberFormat numberFormat = NumberFormats.create();
    numberFormat.setMaximumFractionDigits(2);
    numberFormat.setMinimumFractionDigits(2);

    boolean done = false;
    boolean exit = false;
    currentTime = previousTime = System.currentTimeMillis();
    cancelButton.setEnabled(true);

    // Ends when the frame is hidden or a pass sets exit after success or an error. While the
    // restore is pending, each pass polls and then sleeps; while downloading, passes run back to
    // back.
    while (isVisible() && exit == false) {
      done = false;
      try {
        if (restoreRequest != null) {
          if (restoreRequest.state == stateIdle
           || restoreRequest.state == stateStarting) {
            remoteService.send(restoreRequest, RestoreRequest.OP_STATUS);
            if (restoreRequest.status.errorText.length() > 0) {
              throw new Exception(restoreRequest.status.errorText);
            }

            if (restoreRequest.state == stateIdle) {
              statusField.setText(Messages.get("file.restore.status.pending"));
            } else if (restoreRequest.state == stateStarting) {
              statusField.setText(Messages.get("file.restore.status.process"));
            }

            // progress is treated as a percentage: 12.5 is shown as "12.50%" and sets the bar to
            // 1250.
            Double progress = new Double(restoreRequest.progress);
            progressBar.setString(numberFormat.format(progress) + '%');
            progress *= 100.0;
            progressBar.setValue(progress.intValue());
          }
          if (restoreRequest.state == stateRunning) {
            done = true;
          } else if (restoreRequest.state == stateUnset
           || restoreRequest.state == stateFailed
           || restoreRequest.state == stateCancelled) {
            throw new Exception(restoreRequest.status.errorText);
          }
        }
      } catch (Exception e) {
        // Any error in polling shows its message in the status field and stops the loop.
        statusField.setText(e.getMessage());
        exit = true;
      }

      try {
        if (done && downloadRequest != null) {
          // Runs on the first download pass. If the stream already exists, only the open request
          // is sent again.
          if (downloadRequest.received == 0L) {
            if (outputStream == null) {
              // FileOutputStream creates the target file or truncates an existing one.
              outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            }
            remoteService.send(downloadRequest, DownloadRequest.OP_OPEN);
            if (downloadRequest.status.errorText.length() > 0) {
              throw new Exception(downloadRequest.status.errorText);
            }

            totalBytes = downloadRequest.totalSize;
            if (verifyRecords) {
              FileListRequest recordList = new FileListRequest();
              recordList.sessionId = downloadRequest.sessionId;
              recordList.volume = downloadRequest.volume;
              recordList.folderId = downloadRequest.folderId;
              recordList.fileId = downloadRequest.fileId;
              recordList.parentId = downloadRequest.parentId;
              recordList.name = downloadRequest.name;
              recordList.flags = downloadRequest.flags;
              remoteService.send(recordList, FileListRequest.OP_LIST);
              if (recordList.status.errorText.length() == 0) {
                for (int i=0; i<recordList.entries.size(); i++) {
                  FileEntry entry = (FileEntry) recordList.entries.get(i);
                  // The first entry of kind 1 sets the range to fetch. With offset 4096 and length
                  // 1000, reading resumes at 4096 and totalBytes becomes 5096. When nothing
                  // matches, or the listing returns error text, the range from OP_OPEN stands.
                  if (entry.kind == 1L) {
                    downloadRequest.received = entry.offset;
                    totalBytes = entry.offset + entry.length;
                    break;
                  }
                }
              }
            }

            statusField.setText(Messages.get("file.restore.status.download"));
            progressBar.setString(numberFormat.format(0L) + '%');
            progressBar.setValue(0);
            previousTime = System.currentTimeMillis();
          }
          if (downloadRequest.received < totalBytes) {
            remoteService.send(downloadRequest, DownloadRequest.OP_READ);
            if (downloadRequest.status.errorText.length() > 0) {
              throw new Exception(downloadRequest.status.errorText);
            }
            int wrote = downloadRequest.chunk.length;
            // Trims a chunk that would pass the end. With totalBytes 1000, received 900 and a
            // 256-byte chunk, only 100 bytes are written.
            if (downloadRequest.received + wrote > totalBytes) {
              wrote = (int) (totalBytes - downloadRequest.received);
            }
            outputStream.write(downloadRequest.chunk,0,wrote);
            downloadRequest.received += wrote;

            currentTime = System.currentTimeMillis();
            // Redraws the bar at most about every 500 ms, so fast reads do not update it on every
            // chunk.
            if (currentTime > (previousTime + 500L)) {
              /// Note that long to double conversions result in potential loss of least data.
              Double received = new Double(100.0 * (double) downloadRequest.received / (double) totalBytes);
              progressBar.setString(numberFormat.format(received) + '%');
              received *= 100.0;
              progressBar.setValue(received.intValue());
              previousTime = currentTime;
            }
          }
          // Completion needs a live stream. It closes the file, closes the remote download and
          // pins the bar at 100%.
          if (downloadRequest.received >= totalBytes) {
            if (outputStream != null) {
              outputStream.close();
              outputStream = null;
              remoteService.send(downloadRequest, DownloadRequest.OP_CLOSE);
              statusField.setText(Messages.get("file.restore.status.complete"));
              progressBar.setString(numberFormat.format(100L) + '%');
              progressBar.setValue(10000);
              exit = true;
            }
          }
        }
      } catch (Exception e) {
        // A download error leaves the stream open; the cleanup after the loop closes it.
        statusField.setText(e.getMessage());
        exit = true;
      }

      // The one-second sleep applies only while waiting on the restore; download passes and the
      // final pass do not sleep.
      if (done == false && exit == false) {
        try {
          Thread.yield();
          Thread.sleep(1000L);
        } catch (Exception e) {
          ;
        }
      }
    }

    cancelButton.setEnabled(false);

    try {
      // Reached with a stream only when the loop ended early, through hiding or an error. Failures
      // while closing are ignored.
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
        if (downloadRequest != null) {
          remoteService.send(downloadRequest, DownloadRequest.OP_CLOSE);
        }
      }
    } catch (Exception e) {
      ;
    }
  }

 /*
  * Cancel button action.
  */

  private void cancel() {

    // Uses the same guarded notification as the close handler. It starts from the current desktop
    // pane only, with no stored fallback.
    try {
      /// Obtain a lock on operations.

      operationGuard.enter();

      /// Propagate the message.

      Container enclosingPane = getDesktopPane();
      while (enclosingPane != null && enclosingPane instanceof DSOperator == false) {
        enclosingPane = enclosingPane.getParent();
      }
      if (enclosingPane != null && enclosingPane instanceof DSOperator) {
        final DSOperator operator = (DSOperator) enclosingPane;
        operator.notifyCancelled();
      }

    } catch (UtilException exception) {
      ;
    } finally {

      /// Clear the lock on operations.

      operationGuard.leave();
    }
    // Hiding the frame makes run() leave its loop at the next visibility check.
    setVisible(false);
  }
}
