/*
 * Holds the icons as static fields created once, when the class loads. Each upper-case field gets
 * its own 16x16 ARGB image from blank. The lower-case fields reuse those same instances, so the
 * two names of an icon compare equal with ==. A new TYPE_INT_ARGB image starts fully transparent,
 * so every icon draws nothing yet keeps a 16x16 footprint in buttons and trees. The private
 * constructor stops instantiation.
 */
package ds.pictures;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Button and frame icons: blank 16x16 placeholders (there are no image files). The lower-case
 * names are aliases of the upper-case ones.
 */
public final class Icons {

    public static final ImageIcon ADD = blank();
    public static final ImageIcon APPLY = blank();
    public static final ImageIcon CANCEL = blank();
    public static final ImageIcon CHECK = blank();
    public static final ImageIcon CLOSE = blank();
    public static final ImageIcon CONVERT = blank();
    public static final ImageIcon DELETE = blank();
    public static final ImageIcon DETAILS = blank();
    public static final ImageIcon EDIT = blank();
    public static final ImageIcon EMPTY_TRASH = blank();
    public static final ImageIcon EXCLUDE = blank();
    public static final ImageIcon FIND = blank();
    public static final ImageIcon FOLDER = blank();
    public static final ImageIcon GLOBAL = blank();
    public static final ImageIcon MONITOR = blank();
    public static final ImageIcon NEW_FOLDER = blank();
    public static final ImageIcon NOTIFICATION_SETTINGS = blank();
    public static final ImageIcon OK = blank();
    public static final ImageIcon OPTIMIZE = blank();
    public static final ImageIcon REFRESH = blank();
    public static final ImageIcon RESTORE = blank();
    public static final ImageIcon SAVE = blank();
    public static final ImageIcon SELECT = blank();
    public static final ImageIcon SELECT_ALL = blank();
    public static final ImageIcon SERVER = blank();
    public static final ImageIcon SERVER_DEFAULT = blank();
    public static final ImageIcon SHARE = blank();
    public static final ImageIcon UNSELECT_ALL = blank();

    /**
     * The aliases must be declared after the fields they point to, because Java rejects a plain
     * forward reference in a static initializer.
     */
    public static final ImageIcon ok = OK;
    public static final ImageIcon cancel = CANCEL;
    public static final ImageIcon refresh = REFRESH;
    public static final ImageIcon okIcon = OK;
    public static final ImageIcon cancelIcon = CANCEL;
    public static final ImageIcon selectIcon = SELECT;
    public static final ImageIcon deselectIcon = UNSELECT_ALL;
    public static final ImageIcon closeIcon = CLOSE;

    private Icons() {
    }

    private static ImageIcon blank() {
        // Each call makes a new image, so no two upper-case icons share one.
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
