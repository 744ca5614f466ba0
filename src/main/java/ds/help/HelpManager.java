package ds.help;

import ds.errmsg.Messages;
import ds.util.dialog.TabbedDialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Keeps the help topic of the active tabbed dialog and shows a topic's title. There are no help
 * texts.
 */
public final class HelpManager {

    private static TabbedDialog current;

    private HelpManager() {
    }

    /**
     * A tabbed dialog's page title is the help topic of the page.
     */
    public static void update(TabbedDialog dialog) {
        current = dialog;
    }

    /** The topic of the active tabbed dialog's page; null once that dialog is closed. */
    public static String getCurrentTopic() {
        return current != null && current.isShowing() ? current.getCurrentPageTitle() : null;
    }

    /**
     * Shows a small window with the topic's title from the bundle.
     */
    public static void show(String topic) {
        JDialog window = new JDialog((Frame) null, Messages.get("help.window.title"), false);
        JLabel label = new JLabel(Messages.get(topic), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        window.getContentPane().add(label, BorderLayout.CENTER);
        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
}
