package ds.brand;

import ds.errmsg.Messages;
import ds.util.windows.MainWindow;

/**
 * Name put into exported data as the company name.
 */
public final class Brand {

    private Brand() {
    }

    /**
     * The main window's title, or the product name when the window has none.
     */
    public static String companyName(MainWindow window) {
        String title = window == null ? null : window.getTitle();
        return title != null && title.length() > 0 ? title : Messages.get("DS-Operator");
    }
}
