package widgets.beans;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * Button for text with an optional icon. An undecorated button has tight margins and no focus
 * ring (for small "..." buttons); a dimmed button does not fill its content area.
 */
public class IconButton extends JButton {

    private Insets normalMargin;
    private boolean decorated = true;

    public IconButton() {
        this(true);
    }

    public IconButton(boolean decorated) {
        super();
        normalMargin = getMargin();
        setDecorated(decorated);
    }

    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
        setMargin(decorated ? normalMargin : new Insets(1, 2, 1, 2));
        setFocusPainted(decorated);
    }

    public boolean isDecorated() {
        return decorated;
    }

    public void setDimmed(boolean dimmed) {
        setContentAreaFilled(!dimmed);
        repaint();
    }
}
