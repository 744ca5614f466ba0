/*
 * Keeps one monitoring session open on a server connection and hands its records to a subclass
 * through handleRecords. The constructor opens the session and starts a background thread on this
 * frame's run method. That thread waits until the frame is shown, then polls the shared
 * resultHandle and passes new records or an error to the Swing thread through task objects. Hiding
 * the frame ends the polling; the thread then drains late records and releases the handle.
 * switchSession moves the same frame to another session, and showDetails opens an event log that
 * starts at the time adjustStartTime found.
 */
package ds.operator.monitors;

import ds.api.EventFilter;
import ds.api.MonitorEntry;
import ds.api.MonitorListRequest;
import ds.api.SessionRequest;
import ds.api.abstractapi.ApiClient;
import ds.api.abstractapi.ApiResult;
import ds.errmsg.ErrorLogger;
import ds.operator.DSOperator;
import app.operator.dialogs.EventLogDialog;
import ds.util.StateHolder;
import ds.util.SwingUtils;
import ds.util.TextUtil;
import ds.util.locale.NumberFormats;
import ds.util.windows.CancelableWindow;

import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

/**
 *
 * Base internal frame that monitors the records of one connection session.
 */
public abstract class ConnectionMonitorFrame extends JInternalFrame 
  implements CancelableWindow, Runnable {

  protected long sessionId;
  protected ApiClient connection;
  /**
   * Written by the constructor and switchSession and read by the polling thread, hence volatile;
   * the thread sets it to null once it has released it.
   */
  protected volatile ApiResult resultHandle;
  protected boolean active = false;

  /**
   * Session start minus one minute, used as the event log's lower bound; stays null until
   * adjustStartTime finds a matching session.
   */
  private Date startTime = null;  
  protected StateHolder stateHolder = new StateHolder();
  /**
   * Non-null only while showDetails has its dialog open, so cancel can give that dialog a wait
   * cursor.
   */
  private EventLogDialog openDialog = null;

  public final ApiClient getConnection() {
    return connection;
  }
  
  /**
   * Looks up the current sessionId in the server's monitor list, read from request.records after
   * send returns; an entry starting at 1,000,000 ms gives 940,000 ms. With no match, or on an
   * exception, startTime keeps its earlier value.
   */
  private void adjustStartTime() {
    try {
      MonitorListRequest request = new MonitorListRequest();
      connection.send(request, MonitorListRequest.LIST);
      for(int i = 0; i < request.records.size(); i++) {      
        MonitorEntry entry = (MonitorEntry)request.records.get(i);
        if(entry.sessionId == sessionId) {          
          // start one minute before the session's start time
          startTime = entry.startTime;
          startTime.setTime(startTime.getTime() - 60 * 1000);
          break;
        }
      }
          
    } catch(Exception ex) {
      ErrorLogger.logException(ex);
    }
  }
  /**
   *
   * @param connection
   * @param sessionId
   */
  public ConnectionMonitorFrame(ApiClient connection, long sessionId) {
    super();
    this.sessionId = sessionId;
    this.connection = connection;
    
    try {
      // The thread is created first but started only after the OPEN request returns, so it polls a
      // handle that is already set; if sendRequest throws, the thread is never started.
      Thread thread = new Thread(this);
      SessionRequest request = new SessionRequest();
      request.sessionId = this.sessionId;
      resultHandle = this.connection.sendRequest(request,
        SessionRequest.OPEN, false);
      thread.start();
    } catch(Exception ex) {
      ErrorLogger.logException(ex);
    }
    
    this.addInternalFrameListener(new FrameListener(this));
    // Runs after the listener is attached, whether or not opening the session succeeded.
    adjustStartTime();
  }

  public final void disconnect() {
    // Walks up from the desktop pane to an enclosing DSOperator, if there is one, so the operator
    // can drop this session frame before the CLOSE request goes out.
    Container container = getDesktopPane();
    while(container != null && !(container instanceof DSOperator)) {
      container = container.getParent();
    }

    if(container != null && (container instanceof DSOperator)) {
      DSOperator operator = (DSOperator)container;
      operator.removeSessionFrame();
    }
    if(connection != null && connection.isConnected()) {
      try {
        SessionRequest request = new SessionRequest();
        request.sessionId = this.sessionId;
        connection.sendRequest(request, SessionRequest.CLOSE, false);
      } catch(Exception ex) {
        ErrorLogger.logException(ex);
      }
    }
    // Hiding the frame ends the polling loop in run.
    setVisible(false);
  }

  public void run() {
    // wait until the frame is shown
    while(true) {
      if(isVisible()) {
        break;
      } else {
        try {
          Thread.yield();
          Thread.sleep(300);
        } catch(Exception ex) {
          // ignore
        }
      }
    }

    // Polls every 900 ms. An error with non-empty text stops the polling, and ErrorDialogTask
    // shows that text on the Swing thread.
    while(isVisible()) {
      if(resultHandle.message.error != null &&
        resultHandle.message.error.text.length() > 0) {
        ErrorDialogTask task = new ErrorDialogTask(this);
        SwingUtils.invokeLaterSafely(task);
        break;
      }

      if(resultHandle.hasNewRecords) {
        // The list reference is taken before the flags are cleared, so the next poll does not
        // dispatch the same batch again.
        ArrayList records = resultHandle.message.records;
        resultHandle.pending = false;
        resultHandle.hasNewRecords = false;
        RecordsDispatchTask task = new RecordsDispatchTask(this, records);
        SwingUtils.invokeLaterSafely(task);
      }

      try {
        Thread.yield();
        Thread.sleep(900);
      } catch(InterruptedException ex) {
        // ignore
      }
    }

    // discard late records until none arrive for a while, then release the handle
    boolean running = true;
    while(running) {
      try {
        Thread.sleep(5000);
        running = false;
        if(resultHandle.hasNewRecords) {
          running = true;
          resultHandle.hasNewRecords = false;
          resultHandle.pending = false;
        }
      } catch(Exception ex) {
        // ignore
      }
    }

    // Reached only after a 5 s wait with no new records; clearing stateHolder.running marks this
    // thread as finished.
    connection.release(resultHandle);
    resultHandle = null;
    stateHolder.running = false;
  }

  public final long getSessionId() {
    return sessionId;
  }

  public final void showDetails() {

    Container container = getDesktopPane();
    while(container != null && !(container instanceof JFrame)) {
      container = container.getParent();
    }

    Date to = new Date();

    // The cast accepts a null container; in that case the dialog is centred with
    // getWindowCenterLocation instead.
    EventLogDialog dialog = new EventLogDialog((Frame)container, true,
      connection);
    if(container != null) {
      dialog.setLocationRelativeTo(container);
    } else {
      dialog.setLocation(
        SwingUtils.getWindowCenterLocation(dialog));
    }

    EventFilter filter = new EventFilter();
    filter.sessionId = this.sessionId;
    // May still be null if adjustStartTime found no matching session.
    filter.fromDate = startTime;
    filter.toDate = new Date(0);

    dialog.applyFilter(filter);
    openDialog = dialog;
    dialog.setTitle(dialog.getTitle() + " - " + (String) connection.getProperties().get("MachineName"));
    dialog.show();
    openDialog = null;
  }

  /**
   *
   * @param records
   */
  protected abstract void handleRecords(ArrayList records);

  /**
   *
   * @param value
   * @return
   */
  protected static String formatTime(long value) {
    // Adds one trailing space after the number formatted by the shared NumberFormats instance.
    return NumberFormats.getInstance().format(value) + " ";
  }
  
  public final void cancel() {    
    if(openDialog != null) {
      openDialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    }
    disconnect();
    dispose();
  }

  public void pack() {
    TextUtil.applyMnemonics(this);
    super.pack();
  }

  public final void switchSession(long newSessionId) {
    if(connection != null && connection.isConnected()) {
      try {
        SessionRequest request = new SessionRequest();
        // The CLOSE request must use the old sessionId, so the new id is assigned only after it.
        request.sessionId = this.sessionId;
        connection.sendRequest(request, SessionRequest.CLOSE, false);
      } catch(Exception ex) {
        ErrorLogger.logException(ex);
      }
    }
    this.sessionId = newSessionId;
    try {   
      SessionRequest request = new SessionRequest();
      request.sessionId = this.sessionId;
      // The new handle is stored before the old one is released, so the polling thread moves
      // straight on to the new session.
      ApiResult oldHandle = resultHandle;
      resultHandle = connection.sendRequest(request,
        SessionRequest.OPEN, false);
      if(oldHandle != null) {
        connection.release(oldHandle);
      }
    } catch(Exception ex) {
      ErrorLogger.logException(ex);
    }
    adjustStartTime();
  }
}
