/*
 * Shows one or more filled report prints in a single viewer while the main window's glass pane is
 * visible, hiding it again afterwards. With several prints, the pages of every later print are
 * appended to the first, and that combined print is shown.
 */
package ds.util;

import java.util.ArrayList;
import java.util.List;

import ds.errmsg.ErrorLogger;
import ds.errmsg.MessageDialogs;
import ds.util.windows.MainWindow;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;

public final class ReportViewerTask implements Runnable {
    private MainWindow frame;
    private ArrayList prints;

    public ReportViewerTask(MainWindow frame, ArrayList prints) {
        this.frame = frame;
        this.prints = prints;
    }

    @Override
    public final void run() {
        try {
            frame.getGlassPane().setVisible(true);
            // An empty list shows nothing, but the finally block still hides the glass pane.
            if (prints.isEmpty()) {
                return;
            }
            if (prints.size() == 1) {
                FontOverride.showReport((JasperPrint) prints.get(0));
                return;
            }
            //Merge the pages of all prints into the first one.
            for(int i=1; i<prints.size(); i++) {
                // Pages are added to the first print in place, so the caller's list afterwards
                // holds it with all pages.
                List pages = ((JasperPrint)prints.get(i)).getPages();
                for(int j=0; j<pages.size(); j++) {
                    ((JasperPrint)prints.get(0)).addPage((JRPrintPage)pages.get(j));
                }
            }
            FontOverride.showReport((JasperPrint) prints.get(0));
        } catch(Throwable ex) {
            // Any Throwable, errors included, is shown to the user and logged wrapped in an
            // Exception.
            MessageDialogs.showMessage(frame, ex.getLocalizedMessage());
            ErrorLogger.log(new Exception(ex));
        } finally {
            frame.getGlassPane().setVisible(false);
        }
    }
}
