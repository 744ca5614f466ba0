/*
 * Keeps at most one non-modal progress window for the whole console, in static state guarded by
 * the class lock. start builds the window and shows it on the event thread, setMessage updates its
 * label and bar there, and stop hides and disposes it. Work passed to runAfterClose while the
 * window is open waits in a list. stop posts that work to the event thread after the dispose, so
 * it runs once the window is gone. open, show, close, runLater and runWhenDone only forward to
 * these.
 */
package ds.operator;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * One progress window for the console's background work: open it, set its message, close it.
 * Closing twice is harmless. Work queued with runAfterClose runs on the event thread once the
 * window is closed.
 */
public final class ProgressDialog {

    private static JDialog dialog;
    private static JLabel label;
    private static JProgressBar bar;
    /**
     * Work waiting for stop; it is only touched under the class lock.
     */
    private static final ArrayList<Runnable> pending = new ArrayList<Runnable>();

    private ProgressDialog() {
    }

    public static synchronized void start() {
        // A second start while the window is open keeps the existing window and its message.
        if (dialog != null)
            return;
        dialog = new JDialog(DSOperator.instance, false);
        label = new JLabel(" ");
        bar = new JProgressBar();
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(label, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setSize(360, 110);
        dialog.setLocationRelativeTo(DSOperator.instance);
        // The show task holds this window in a local because stop may null the field first; stop's
        // hide task is posted later, so it still runs after the show.
        final JDialog d = dialog;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                d.setVisible(true);
            }
        });
    }

    public static void open() {
        start();
    }

    /** Shows the message; busy makes the bar run without a known end. */
    public static synchronized void setMessage(final String message, final boolean busy) {
        if (dialog == null)
            return;
        // Taken under the lock so the task updates the window that is open now, even if a later
        // start replaces the fields.
        final JLabel l = label;
        final JProgressBar b = bar;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                l.setText(message);
                b.setIndeterminate(busy);
            }
        });
    }

    public static void show(String message, boolean busy) {
        setMessage(message, busy);
    }

    public static synchronized void stop() {
        if (dialog != null) {
            final JDialog d = dialog;
            // Cleared under the lock, so a second stop finds nothing to close and a start right
            // after builds a new window.
            dialog = null;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    d.setVisible(false);
                    d.dispose();
                }
            });
        }
        // Posted after the dispose task, and event-thread tasks run in the order they were posted.
        for (Runnable r : pending)
            SwingUtilities.invokeLater(r);
        pending.clear();
    }

    public static void close() {
        stop();
    }

    public static synchronized void runAfterClose(Runnable r) {
        if (dialog == null)
            SwingUtilities.invokeLater(r);
        else
            pending.add(r);
    }

    public static void runLater(Runnable r) {
        runAfterClose(r);
    }

    public static void runWhenDone(Runnable r) {
        runAfterClose(r);
    }
}
