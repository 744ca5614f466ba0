package ds.operator;

import ds.api.TreeEntry;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.util.ConfigRegistry;
import ds.util.TextUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandIn;

/** Drives the screens from the test thread: modal windows are waited for with a timeout and answered. */
public final class Screens {

    private Screens() {
    }

    /** For each test: the stand-in on a free port, a client connected to it and a console using the client. */
    public abstract static class Fixture {

        protected StandIn server;
        protected ApiClient client;
        protected DSOperator operator;

        @BeforeEach
        public void start() throws Exception {
            server = standIn();
            client = new ApiClient("127.0.0.1", server.start(0));
            client.connect();
            SwingUtilities.invokeAndWait(() -> {
                operator = new DSOperator();
                operator.client = client;
            });
        }

        @AfterEach
        public void stop() throws Exception {
            for (Window w : Window.getWindows()) {
                SwingUtilities.invokeAndWait(w::dispose);
            }
            client.close();
            server.stop();
        }
    }

    /** A stand-in (not started) on the data of stubs/standin/data.json. */
    public static StandIn standIn() throws IOException {
        return new StandIn(StandIn.load(new File("stubs/standin/data.json")));
    }

    /** The stand-in's tree row of the client, or null. */
    public static TreeEntry row(StandIn server, String client) {
        synchronized (server.data) {
            for (TreeEntry r : server.data.treeRows) {
                if (r.name.equals(client))
                    return r;
            }
        }
        return null;
    }

    /** Registers a temporary settings file unless there is one: the first registered in this JVM is the console's one. */
    public static void settings() throws IOException {
        if (ConfigRegistry.find(DSOperator.SETTINGS_NAME) == null) {
            File file = File.createTempFile("operator", ".ini");
            file.deleteOnExit();
            ConfigRegistry.register(file.getPath(), DSOperator.SETTINGS_NAME);
        }
    }

    /** The console's instance, made once in this JVM with a settings file. */
    public static DSOperator console() throws IOException {
        settings();
        if (DSOperator.instance == null) {
            DSOperator.instance = new DSOperator();
        }
        return DSOperator.instance;
    }

    /** Runs the command on the event thread from a daemon thread, so a modal dialog it opens does not block the test. */
    public static Thread run(Runnable command) {
        Thread t = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(command);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Polls check until it yields a value other than null or false; fails after 30 seconds. */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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

    /** Waits for a showing window of the type, then 200 ms for it to fill in. */
    public static <T extends Window> T shown(Class<T> type) throws Exception {
        T w = waitFor(() -> showing(type));
        Thread.sleep(200);
        return w;
    }

    /** Waits until the window is no longer showing. */
    public static void waitUntilGone(Window w) throws Exception {
        waitFor(() -> !w.isShowing());
    }

    /** A showing dialog with the title, or null. */
    public static JDialog titled(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** A showing dialog of the type or a component of the type in a showing dialog, or null. */
    public static <T> T inDialog(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                T found = type.isInstance(w) ? type.cast(w) : find((Container) w, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the file chooser of a showing dialog. */
    public static JFileChooser chooser() throws Exception {
        return waitFor(() -> inDialog(JFileChooser.class));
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

    /** Presses the button (key or text) of the next option pane, waits until it is gone; returns the pane's message. */
    public static String answer(String button) throws Exception {
        JOptionPane pane = waitFor(() -> inDialog(JOptionPane.class));
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeLater(button(pane, Messages.get(button))::doClick);
        waitFor(() -> !pane.isShowing());
        return message;
    }

    /** The message of the next option pane, whose dialog is then closed. */
    public static String message() throws Exception {
        JOptionPane pane = waitFor(() -> inDialog(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        waitFor(() -> !pane.isShowing());
        return String.valueOf(pane.getMessage());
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

    /** The first button below c with the text, its mnemonic marker '^' left out as the button shows it. */
    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (TextUtil.stripMnemonicMarker(text).equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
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

    /** The components of the type below c, in the order find meets them. */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The path of the nodes with these texts below the hidden root; the nodes load as they are walked. */
    public static TreePath path(TreeModel model, String... texts) {
        Object node = model.getRoot();
        TreePath path = new TreePath(node);
        for (String text : texts) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(node); i++) {
                if (text.equals(String.valueOf(model.getChild(node, i)))) {
                    next = model.getChild(node, i);
                }
            }
            if (next == null) {
                throw new AssertionError(text + " not below " + node);
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }
}
