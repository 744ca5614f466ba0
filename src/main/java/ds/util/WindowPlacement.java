package ds.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Places a popup window over its anchor and keeps it on the anchor's screen.
 */
public final class WindowPlacement {

    private WindowPlacement() {
    }

    /** Location that centres popup over anchor, moved inside the screen if needed. */
    public static Point locationFor(Container anchor, Window popup) {
        Dimension size = popup.getSize();
        if (size.width == 0 || size.height == 0) {
            size = popup.getPreferredSize();
        }
        Rectangle screen = anchor.getGraphicsConfiguration() != null
            ? anchor.getGraphicsConfiguration().getBounds()
            : new Rectangle(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
        Rectangle a = anchor.isShowing()
            ? new Rectangle(anchor.getLocationOnScreen(), anchor.getSize())
            : screen;
        int x = a.x + (a.width - size.width) / 2;
        int y = a.y + (a.height - size.height) / 2;
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        return new Point(x, y);
    }
}
