package ds.operator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the screens from the test thread: modal windows are waited for with a timeout and answered. */
public final class Screens {

    private Screens() {
    }

    /** Polls check until it yields a value other than null or false; fails after 15 seconds. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A showing window of the type, or null. */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** The option pane of a showing dialog owned by owner, or null. */
    public static JOptionPane optionPane(Window owner) {
        for (Window w : owner.getOwnedWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = find((Container) w, JOptionPane.class);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    /** Presses the pane's first button (OK) on the event thread and waits until its dialog is gone. */
    public static void answer(JOptionPane pane) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(pane).doClick());
        waitFor(() -> !pane.isShowing());
    }

    private static JButton button(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton) {
                return (JButton) child;
            }
            if (child instanceof Container && !(child instanceof JComboBox)) {
                JButton b = button((Container) child);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The first component of the type below c, or null. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
