package ds.operator;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * What a console command works with: the console, and the handler that enables the commands that
 * need a selected node.
 */
public final class OperatorContext {

    /** Client property of a menu item that acts on the selected node: the node types (Class[]) it fits. */
    public static final String NEEDS_SELECTION = "needsSelection";

    /** Enables the commands that act on a node while a node they fit is selected. */
    public final class SelectionHandler implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            onSelection(e);
        }

        /** Recomputes the enabled commands; a null event just means "check again". */
        public void onSelection(TreeSelectionEvent e) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        onSelection(null);
                    }
                });
                return;
            }
            Object node = operator.tree.getLastSelectedPathComponent();
            for (int m = 0; m < operator.getJMenuBar().getMenuCount(); m++) {
                Component[] items = operator.getJMenuBar().getMenu(m).getMenuComponents();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof JMenuItem) {
                        Class<?>[] fits = (Class<?>[]) ((JMenuItem) items[i]).getClientProperty(NEEDS_SELECTION);
                        if (fits != null)
                            items[i].setEnabled(fits(node, fits) && operator.isAllowed((JMenuItem) items[i]));
                    }
                }
            }
        }
    }

    private final DSOperator operator;

    private static boolean fits(Object node, Class<?>[] types) {
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(node))
                return true;
        }
        return false;
    }

    public final SelectionHandler selectionHandler = new SelectionHandler();

    public OperatorContext(DSOperator operator) {
        this.operator = operator;
    }

    public DSOperator getOperator() {
        return operator;
    }
}
