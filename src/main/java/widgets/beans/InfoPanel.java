package widgets.beans;

import javax.swing.JPanel;

/**
 * Transparent strip that fills spare room in button bars and footers.
 */
public class InfoPanel extends JPanel {

    public InfoPanel() {
        setOpaque(false);
    }
}
