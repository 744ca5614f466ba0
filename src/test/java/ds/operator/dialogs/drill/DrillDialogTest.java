package ds.operator.dialogs.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ds.api.abstractapi.ApiClient;
import ds.chart.BarChart;
import ds.chart.base.ChartSeries;
import ds.chart.base.DataPoint;
import ds.operator.DSOperator;
import ds.operator.dialogs.filter.SelectSetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** The statistical scan chart of a backup set as the console's menu opens it, against the stand-in. */
class DrillDialogTest {

    StandIn server;
    ApiClient client;
    DSOperator operator;

    @BeforeEach
    void start() throws Exception {
        server = new StandIn(StandIn.load(new File("stubs/standin/data.json")));
        client = new ApiClient("127.0.0.1", server.start(0));
        client.connect();
        SwingUtilities.invokeAndWait(() -> operator = new DSOperator());
    }

    @AfterEach
    void stop() throws Exception {
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        server.stop();
    }

    @Test
    void chartShowsTheSetsScanAsBars() throws Exception {
        final DrillDialog[] d = new DrillDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new DrillDialog(operator, client));
        SwingUtilities.invokeLater(() -> d[0].selectButton.doClick());
        SelectSetDialog select = showing(SelectSetDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(select, JTree.class);
            tree.setSelectionPath(path(tree.getModel(), "Acme Corp (CUST01)", "DSC001", "Documents"));
            button(select, ds.errmsg.Messages.get("button.ok")).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Documents", d[0].setField.getText());
        assertEquals(4, d[0].fileStats.getRowCount());
        List<ChartSeries> bars = series(find(d[0].chartPanel, BarChart.class));
        assertEquals(9, bars.size());
        // files: 600, 300 and 100 of 1000
        assertEquals(Arrays.asList(60L, 30L, 10L), amounts(bars.get(0)));
        // DS size against the summed total, not against 0
        assertEquals(Arrays.asList(1L, 18L, 79L), amounts(bars.get(4)));
        // average deltas per master 0.16, 0.18 and 0.11 (as the table shows them) against 0.16 overall
        ChartSeries averages = bars.get(8);
        assertEquals(Arrays.asList(99L, 112L, 69L), amounts(averages));
        assertEquals(ds.errmsg.Messages.format("StatSCanChart.tooltip.average.deltas", "0.18"),
                     averages.tooltipProvider.getTooltip(averages.points.get(1)));
        assertEquals("< 1 MB", d[0].chartPanel.getLabel(0));
        assertEquals("Larger", d[0].chartPanel.getLabel(2));
    }

    @SuppressWarnings("unchecked")
    static List<ChartSeries> series(BarChart chart) throws Exception {
        Field f = chart.getClass().getSuperclass().getDeclaredField("series");
        f.setAccessible(true);
        return (List<ChartSeries>) f.get(chart);
    }

    static List<Long> amounts(ChartSeries s) {
        List<Long> values = new ArrayList<Long>();
        for (DataPoint p : s.points) {
            values.add(p.amount);
        }
        return values;
    }

    static javax.swing.AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText())) {
                return (javax.swing.AbstractButton) c;
            }
            if (c instanceof Container) {
                javax.swing.AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TreePath path(TreeModel model, String... texts) {
        Object node = model.getRoot();
        TreePath path = new TreePath(node);
        for (String text : texts) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(node); i++) {
                if (text.equals(String.valueOf(model.getChild(node, i)))) {
                    next = model.getChild(node, i);
                }
            }
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }

    static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
