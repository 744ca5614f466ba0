package ds.operator.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.EnabledToolsOptions;
import ds.operator.reports.dlg.ReportDialog;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class ReportLauncherTest {

    static StandIn standIn;
    static ApiClient client;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        client = new ApiClient("127.0.0.1", standIn.start(0));
        client.connect();
        if (ds.util.ConfigRegistry.find(DSOperator.SETTINGS_NAME) == null) {
            File settings = File.createTempFile("operator", ".ini");
            settings.deleteOnExit();
            ds.util.ConfigRegistry.register(settings.getPath(), DSOperator.SETTINGS_NAME);
        }
        if (DSOperator.instance == null) {
            DSOperator.instance = new DSOperator();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        standIn.stop();
    }

    /** Report type 4 for all clients: the viewer shows each client with its enabled tools, then the glass pane goes. */
    @Test
    void enabledToolsReportIsFilledFromTheServersTools() throws Exception {
        launch(4);
        final EnabledToolsOptions options = waitFor(EnabledToolsOptions.class);
        SwingUtilities.invokeAndWait(options.okButton::doClick);

        JasperViewer viewer = waitFor(JasperViewer.class);
        String text = text(viewer);
        SwingUtilities.invokeAndWait(viewer::dispose);
        assertTrue(text.contains(Messages.get("report.enabledtools.title")), text);
        assertTrue(text.contains("C-0011") && text.contains("Acme Ltd") && text.contains("Globex Inc"), text);
        assertTrue(text.contains(Messages.get("configuration.tools.mlr")), text);
        assertTrue(text.contains(Messages.get("configuration.tools.vdrlocal") + " (2)"), text);
        assertTrue(text.contains(Messages.get("report.enbaledtools.notoolsenabled")), text);
        waitForGlassPaneHidden();
    }

    /** A numbered report over a period without rows shows the no-data message and starts no viewer. */
    @Test
    void periodWithoutRowsShowsNoData() throws Exception {
        launch(2);
        ReportDialog options = waitFor(ReportDialog.class);
        assertEquals(2, options.type);
        SwingUtilities.invokeAndWait(options.okButton::doClick);

        JDialog message = waitForMessage();
        JOptionPane pane = (JOptionPane) message.getContentPane().getComponent(0);
        assertEquals(Messages.get("common.report.nodata"), String.valueOf(pane.getMessage()));
        SwingUtilities.invokeAndWait(message::dispose);
        waitForGlassPaneHidden();
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && w instanceof JasperViewer);
        }
    }

    private static void launch(final int type) {
        Thread t = new Thread(() -> ReportLauncher.showReport(client, type));
        t.setDaemon(true);
        t.start();
    }

    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static JDialog waitForMessage() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    private static void waitForGlassPaneHidden() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (DSOperator.instance.getGlassPane().isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(DSOperator.instance.getGlassPane().isVisible());
    }

    /** The texts of the report the viewer shows. */
    private static String text(JasperViewer viewer) throws Exception {
        Field v = JasperViewer.class.getDeclaredField("viewer");
        v.setAccessible(true);
        Field c = JRViewer.class.getDeclaredField("viewerContext");
        c.setAccessible(true);
        Object context = c.get(v.get(viewer));
        JasperPrint print = (JasperPrint) context.getClass().getMethod("getJasperPrint").invoke(context);
        assertNotNull(print);
        StringBuilder b = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement e : page.getElements()) {
                if (e instanceof JRPrintText) {
                    b.append(((JRPrintText) e).getFullText()).append('\n');
                }
            }
        }
        return b.toString();
    }
}
