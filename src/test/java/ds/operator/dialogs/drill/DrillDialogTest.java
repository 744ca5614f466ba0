/*
 * Opens the drill dialog, chooses a backup set through the set selection dialog, and then checks
 * the statistics table and the bar chart's series, tooltip and axis labels. The chart's series
 * list is not exposed, so series reads it by reflection, and amounts flattens one series into its
 * point amounts for comparison.
 */
package ds.operator.dialogs.drill;

import static ds.operator.Screens.button;
import static ds.operator.Screens.find;
import static ds.operator.Screens.path;
import static ds.operator.Screens.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ds.chart.BarChart;
import ds.chart.base.ChartSeries;
import ds.chart.base.DataPoint;
import ds.operator.Screens;
import ds.operator.dialogs.filter.SelectSetDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The statistical scan chart of a backup set as the console's menu opens it, against the stand-in. */
class DrillDialogTest extends Screens.Fixture {

    @Test
    void chartShowsTheSetsScanAsBars() throws Exception {
        final DrillDialog[] d = new DrillDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new DrillDialog(operator, client));
        // Select opens a modal dialog that blocks until it closes, so it is pressed with
        // invokeLater and shown waits for the dialog from the test thread.
        SwingUtilities.invokeLater(() -> d[0].selectButton.doClick());
        SelectSetDialog select = shown(SelectSetDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(select, JTree.class);
            tree.setSelectionPath(path(tree.getModel(), "Acme Corp (CUST01)", "DSC001", "Documents"));
            button(select, ds.errmsg.Messages.get("button.ok")).doClick();
        });
        // The empty invokeAndWait flushes the events queued behind OK, so the set field and the
        // chart are filled before they are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Documents", d[0].setField.getText());
        assertEquals(4, d[0].fileStats.getRowCount());
        List<ChartSeries> bars = series(find(d[0].chartPanel, BarChart.class));
        // Series 0 holds the file counts, series 4 the DS sizes and series 8 the average deltas.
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
        // The first bucket label and the last bucket label are checked, at indexes 0 and 2.
        assertEquals("< 1 MB", d[0].chartPanel.getLabel(0));
        assertEquals("Larger", d[0].chartPanel.getLabel(2));
    }

    @SuppressWarnings("unchecked")
    static List<ChartSeries> series(BarChart chart) throws Exception {
        // The field is declared on BarChart's direct superclass, so getDeclaredField must be
        // called there, and setAccessible is needed because the field is not public.
        Field f = chart.getClass().getSuperclass().getDeclaredField("series");
        f.setAccessible(true);
        return (List<ChartSeries>) f.get(chart);
    }

    /**
     * Collects each point's amount in series order, so the comparisons also check the bar order.
     */
    static List<Long> amounts(ChartSeries s) {
        List<Long> values = new ArrayList<Long>();
        for (DataPoint p : s.points) {
            values.add(p.amount);
        }
        return values;
    }
}
