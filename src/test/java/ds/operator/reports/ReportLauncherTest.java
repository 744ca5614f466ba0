package ds.operator.reports;

import static ds.operator.Screens.console;
import static ds.operator.Screens.message;
import static ds.operator.Screens.shown;
import static ds.operator.Screens.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.errmsg.Messages;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.EnabledToolsOptions;
import ds.operator.reports.dlg.FailoverOptions;
import ds.operator.reports.dlg.ReportDialog;
import ds.operator.reports.dlg.ReportType5Options;
import ds.operator.reports.dlg.ReportType7Options;
import ds.util.locale.NumberFormats;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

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
        standIn = standIn();
        client = new ApiClient("127.0.0.1", standIn.start(0));
        client.connect();
        console();
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        standIn.stop();
    }

    /** Report type 4 for all clients: the viewer shows each client with its enabled tools, then the glass pane goes. */
    @Test
    void enabledToolsReportIsFilledFromTheServersTools() throws Exception {
        String text = report(4, EnabledToolsOptions.class, o -> { });
        assertTrue(text.contains(Messages.get("report.enabledtools.title")), text);
        assertTrue(text.contains("DSC001") && text.contains("Acme Corp") && text.contains("Globex Ltd"), text);
        assertTrue(text.contains(Messages.get("configuration.tools.mlr")), text);
        assertTrue(text.contains(Messages.get("configuration.tools.vdrlocal") + " (2)"), text);
        assertTrue(text.contains(Messages.get("report.enbaledtools.notoolsenabled")), text);

        // One client chosen: found even when the server lists 100 other clients first.
        List<AccountItem> accounts = standIn.data.accounts;
        for (int i = 0; i < 100; i++) {
            AccountItem other = new AccountItem();
            other.clientNo = "X" + i;
            accounts.add(0, other);
        }
        try {
            text = report(4, EnabledToolsOptions.class, o -> {
                o.clientButton.setSelected(true);
                o.nameField.setText("DSC101");
            });
        } finally {
            accounts.subList(0, 100).clear();
        }
        assertTrue(text.contains("Globex Ltd"), text);
    }

    /** Type 5 over March 2024: each client's totals under its customer and the grand total; client only: its rows by date. */
    @Test
    void backupRestoreReportIsFilledFromTheServersUsage() throws Exception {
        String text = report(5, ReportType5Options.class, o -> march(o));
        assertTrue(text.contains(Messages.get("report.backuprestore.macro.backuprestore.report")), text);
        assertTrue(text.contains("Acme Corp") && text.contains("DSC001") && text.contains("DSC002") && text.contains("Globex Ltd"), text);
        assertTrue(text.contains(Messages.get("report.storageusage.grandtotal")), text);
        assertTrue(text.contains("\n9\n") && text.contains("\n8\n"), text); // connections: all 3+5+1, Acme 3+5
        // the totals stand under the headings of what the runner writes there: backup files 430, restore files 4
        String files = Messages.get("report.backuprestore.numberoffiles") + "/";
        assertEquals(Messages.get("report.backuprestore.backup.activities") + "/" + files, headingOver("430"));
        assertEquals(Messages.get("report.backuprestore.restore.activities") + "/" + files, headingOver("4"));

        text = report(5, ReportType5Options.class, o -> {
            march(o);
            o.clientField.setText("DSC002");
            o.clientOnlyCheckBox.setSelected(true);
        });
        assertTrue(text.contains(Messages.get("report.backuprestore.micro.backup.restore.report")), text);
        assertTrue(text.contains(Messages.format("report.accclnt.client", "DSC002")), text);
        assertFalse(text.contains("DSC001"), text);
    }

    /** Type 7 for all accounts: each customer's quota followed by its clients' quotas. */
    @Test
    void storageQuotaReportIsFilledFromTheServersQuotas() throws Exception {
        String text = report(7, ReportType7Options.class, o -> { });
        assertTrue(text.contains(Messages.get("report.storagequotas.title")), text);
        assertTrue(text.contains("Acme Corp") && text.contains("Globex Ltd"), text);
        assertTrue(text.contains("DSC001") && text.contains("DSC002") && text.contains("DSC101"), text);
        NumberFormat n = NumberFormats.getNumberFormat();
        n.setMinimumFractionDigits(1);
        assertTrue(text.contains(n.format(50) + " " + Messages.get("common.gb")) && text.contains(n.format(500) + " " + Messages.get("common.mb")), text);
        assertTrue(text.contains(n.format(120) + "%") && text.contains(Messages.get("common.unlimited")), text);

        // Only the quotas over their stop level: DSC001 (12 GB of 10 GB + 10 %) under its customer.
        text = report(7, ReportType7Options.class, o -> o.overQuotaBox.setSelected(true));
        assertTrue(text.contains("Acme Corp") && text.contains("DSC001"), text);
        assertFalse(text.contains("DSC002") || text.contains("Globex Ltd") || text.contains("DSC101"), text);

        // A customer quota that is on at 0 has no used percentage (not an infinite one).
        standIn.data.customerQuotas.get(1).flags = 1;
        try {
            text = report(7, ReportType7Options.class, o -> { });
        } finally {
            standIn.data.customerQuotas.get(1).flags = 0;
        }
        assertTrue(text.contains("Globex Ltd"), text);
        assertFalse(text.contains(n.format(Double.POSITIVE_INFINITY)), text);
    }

    /** Type 15 for one client: only that client's failover record, with its environment and metrics in words. */
    @Test
    void failoverReportIsFilledFromTheServersRecords() throws Exception {
        String text = report(15, FailoverOptions.class, o -> {
            o.clientButton.setSelected(true);
            o.nameField.setText("DSC101");
        });
        assertTrue(text.contains(Messages.get("report.failovertocapacity.reportname")), text);
        assertTrue(text.contains(Messages.format("report.accclnt.client", "DSC101")), text);
        assertTrue(text.contains("Globex Ltd") && text.contains("14.1") && text.contains("System"), text);
        assertTrue(text.contains(Messages.get("report.failovertocapacity.environment.m365")), text);
        assertTrue(text.contains(Messages.get("report.failovertocapacity.metric.user")), text);
        assertFalse(text.contains("DSC001"), text);
    }

    /** A numbered type over a period with rows: report 1's rows in its table. */
    @Test
    void numberedReportIsFilledFromTheServersRows() throws Exception {
        String text = report(1, ReportDialog.class, o -> march(o));
        assertTrue(text.contains(Messages.format("report.numbered.title", 1)), text);
        assertTrue(text.contains("Acme Corp") && text.contains("DSC001") && text.contains("Globex Ltd") && text.contains("DSC101"), text);
        assertFalse(text.contains("DSC002"), text); // a row of report 2
    }

    /** A numbered report over a period without rows shows the no-data message and starts no viewer. */
    @Test
    void periodWithoutRowsShowsNoData() throws Exception {
        launch(2);
        ReportDialog options = shown(ReportDialog.class);
        assertEquals(2, options.type);
        SwingUtilities.invokeAndWait(options.okButton::doClick);

        assertEquals(Messages.get("common.report.nodata"), message());
        waitForGlassPaneHidden();
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && w instanceof JasperViewer);
        }
    }

    /** A report file that cannot be written (the output names a folder) is told to the user, and no viewer starts. */
    @Test
    void reportThatCannotBeWrittenTellsWhy() throws Exception {
        String folder = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        launch(1);
        ReportDialog options = shown(ReportDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            march(options);
            options.outputField.setText(folder);
            options.okButton.doClick();
        });

        String text = message();
        assertTrue(text.contains("FileNotFoundException") && text.contains(folder), text);
        waitForGlassPaneHidden();
        for (Window w : Window.getWindows()) {
            assertFalse(w.isShowing() && w instanceof JasperViewer);
        }
    }

    /** Runs report type through its options dialog (set up by setup before OK) and returns the shown report's text. */
    private static <T extends ReportDialog> String report(int type, Class<T> dialog, Consumer<T> setup) throws Exception {
        launch(type);
        final T options = shown(dialog);
        SwingUtilities.invokeAndWait(() -> {
            setup.accept(options);
            options.okButton.doClick();
        });
        JasperViewer viewer = shown(JasperViewer.class);
        String text = text(viewer);
        SwingUtilities.invokeAndWait(viewer::dispose);
        waitForGlassPaneHidden();
        return text;
    }

    /** Sets the options' period to March 2024, the stand-in's usage rows. */
    private static void march(ReportDialog options) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.FEBRUARY, 28);
        options.fromDate.setValue(c.getTime());
        c.set(2024, Calendar.APRIL, 2);
        options.toDate.setValue(c.getTime());
    }

    private static void launch(final int type) {
        Thread t = new Thread(() -> ReportLauncher.showReport(client, type));
        t.setDaemon(true);
        t.start();
    }

    private static void waitForGlassPaneHidden() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (DSOperator.instance.getGlassPane().isVisible() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(DSOperator.instance.getGlassPane().isVisible());
    }

    /** The report that text read last. */
    private static JasperPrint lastPrint;

    /** The column headings (top down, each ended by "/") over the last element of the last report that shows value. */
    private static String headingOver(String value) {
        List<JRPrintElement> elements = lastPrint.getPages().get(0).getElements();
        JRPrintElement cell = null;
        int top = 0;
        for (JRPrintElement e : elements) {
            String text = e instanceof JRPrintText ? ((JRPrintText) e).getFullText() : null;
            cell = value.equals(text) ? e : cell;
            top = Messages.get("common.accountno").equals(text) ? e.getY() : top;
        }
        String heading = "";
        for (JRPrintElement e : elements) {
            if (e instanceof JRPrintText && e.getY() >= top && e.getY() <= top + 16
                && e.getX() <= cell.getX() && cell.getX() < e.getX() + e.getWidth()) {
                heading += ((JRPrintText) e).getFullText() + "/";
            }
        }
        return heading;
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
        lastPrint = print;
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
