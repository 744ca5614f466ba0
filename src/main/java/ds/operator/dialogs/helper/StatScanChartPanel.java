/*
 * Shows per-row scan statistics from a StatsSource as nine chart series, drawn in either a line
 * chart or a bar chart that share the same series objects. The combo box picks which chart fills
 * the scroll pane, and the radio buttons switch every point between a percentage of the source
 * total and a raw value. loadData must run before the charts show anything: it rebuilds all
 * points, records each row's key for axis labels, and adds only the series whose option checkboxes
 * are selected. Each series has its own tooltip provider that reads the ScanStats stored in the
 * hovered point.
 */
package ds.operator.dialogs.helper;

import ds.api.ScanStats;
import ds.chart.BarChart;
import ds.chart.LineChart;
import ds.chart.base.ChartSeries;
import ds.chart.base.ChartTooltipProvider;
import ds.chart.base.DataPoint;
import ds.errmsg.Messages;
import ds.operator.tables.statscan.StatScanLabels;
import ds.operator.tables.statscan.StatsSource;
import ds.util.TextUtil;
import ds.util.locale.NumberFormats;
import app.operator.dialogs.StatScanOptions;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.text.NumberFormat;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Acts as the axis label provider for both charts, mapping point positions back to row keys filled
 * in by loadData.
 */
public final class StatScanChartPanel
    extends JPanel
    implements ChartTooltipProvider
{
    private javax.swing.JLabel chartTypeLabel = null;

    private javax.swing.JComboBox<String> chartTypeCombo = null;

    private javax.swing.JScrollPane chartScroll = null;

    /**
     * Created in initComponents and later also held in lineChart, so both names refer to the same
     * chart instance.
     */
    private LineChart lineChartView = null;

    private BarChart barChart;

    private LineChart lineChart;

    /**
     * Supplies rows and totals; only the two-argument constructor sets it, and loadData and every
     * tooltip read it.
     */
    StatsSource statScan;

    /**
     * When false, the generations and average-deltas series are never added to a chart, whatever
     * their checkboxes say.
     */
    private boolean detailed;

    /**
     * Shared by all panels; the static block below fixes it to whole numbers and decimalFormat to
     * at most two fraction digits.
     */
    static final NumberFormat integerFormat = NumberFormats.create();

    static final NumberFormat decimalFormat = NumberFormats.create();

    private ChartSeries filesSeries = new ChartSeries();

    private ChartSeries librariesSeries = new ChartSeries();

    private ChartSeries mastersSeries = new ChartSeries();

    private ChartSeries deltasSeries = new ChartSeries();

    private ChartSeries dsSizeSeries = new ChartSeries();

    private ChartSeries deltaSizeSeries = new ChartSeries();

    private ChartSeries masterSizeSeries = new ChartSeries();

    private ChartSeries generationsSeries = new ChartSeries();

    private ChartSeries averageDeltasSeries = new ChartSeries();

    /**
     * Order here matches the colors array in initSeries and the addLine flags in loadData, so
     * index i means the same series in all three.
     */
    private ChartSeries[] allSeries = {
        filesSeries,
        librariesSeries,
        mastersSeries,
        deltasSeries,
        dsSizeSeries,
        deltaSizeSeries,
        masterSizeSeries,
        generationsSeries,
        averageDeltasSeries
    };

    /**
     * Holds the key of each charted row by position, so getLabel can turn an axis position into a
     * row label.
     */
    private long[] rowKeys;

    /**
     * Stays null until the first loadData, which is how the radio button listeners know whether
     * there is anything to reload.
     */
    StatScanOptions options = null;

    private JRadioButton percentRadio;

    private JRadioButton valueRadio;

    static {
        integerFormat.setMaximumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(2);
    }

    public StatScanChartPanel() {
        initComponents();
        TextUtil.applyMnemonics(this);

        // Both charts must exist before the combo gets items, because changing the selection runs
        // updateChartView through the combo's listener and places one of them in the scroll pane.
        barChart = new BarChart();
        lineChart = lineChartView;
        lineChart.setTooltipProvider(this);
        barChart.setTooltipProvider(this);
        barChart.setSpacing(80);
        lineChart.setSpacing(80);

        chartTypeCombo.addItem(Messages.get("StorageSummary.charttype.line"));
        chartTypeCombo.addItem(Messages.get("StorageSummary.charttype.bar"));
        // Index 1 is the bar chart, so the panel opens showing bars.
        chartTypeCombo.setSelectedIndex(1);

        updateChartView();

        // Grouping makes the two radio buttons mutually exclusive; percentRadio starts selected
        // from initComponents.
        ButtonGroup group = new ButtonGroup();
        group.add(percentRadio);
        group.add(valueRadio);

        initSeries();
    }

    /**
     * showMultiArchive sets detailed, which decides whether the two ratio series can be shown.
     */
    public StatScanChartPanel(StatsSource statScan, boolean showMultiArchive) {
        initComponents();
        this.statScan = statScan;
        this.detailed = showMultiArchive;

        barChart = new BarChart();
        lineChart = lineChartView;
        lineChart.setTooltipProvider(this);
        barChart.setTooltipProvider(this);
        barChart.setSpacing(80);
        lineChart.setSpacing(80);

        chartTypeCombo.addItem(Messages.get("StorageSummary.charttype.line"));
        chartTypeCombo.addItem(Messages.get("StorageSummary.charttype.bar"));
        chartTypeCombo.setSelectedIndex(1);

        updateChartView();

        ButtonGroup group = new ButtonGroup();
        group.add(percentRadio);
        group.add(valueRadio);

        // Runs after all components and their texts exist, unlike the no-argument constructor,
        // which calls it right after initComponents.
        TextUtil.applyMnemonics(this);
        initSeries();
    }

    /**
     * Gives each series a fixed color by its position in allSeries and attaches a tooltip provider
     * that reports the row's own value plus its share of the source total.
     */
    private void initSeries() {
        Color[] colors = {
            Color.blue, // blue
            Color.red, // red
            Color.green, // green
            Color.yellow, // yellow
            Color.magenta,
            Color.orange, // orange
            Color.white,
            Color.cyan,
            Color.pink
        };
        // colors has exactly one entry per series, so a new series in allSeries needs a new color
        // here too.
        for (int i = 0; i < allSeries.length; i++) {
            allSeries[i].setColor(colors[i]);
        }

        filesSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                // loadData stores the whole ScanStats row as each point's value, which is what
                // makes this cast work.
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                // The share uses the same rule as percentOf: with a zero total it shows 100 when
                // the row has files and 0 otherwise; for 30 files of 120 it shows 25.
                return Messages.format("StatSCanChart.tooltip.files",
                                       integerFormat.format(scanStats.files),
                                       String.valueOf((totals.files == 0) ? (scanStats.files > 0 ? 100 : 0) : 100 * scanStats.files / totals.files));
            }

            @Override
            public final String getLabel(long l) {
                // Labels come from the panel itself, so this provider supplies only tooltips.
                return "Should not be called";
            }
        };
        dsSizeSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                // Size is shown in units of 1024 times 1024 bytes with up to two decimals, so
                // 1,572,864 bytes appears as 1.5.
                return Messages.format("StatSCanChart.tooltip.dssize",
                                       decimalFormat.format((double) scanStats.dsSize / (1024.0 * 1024)),
                                       String.valueOf((totals.dsSize == 0) ? (scanStats.dsSize > 0 ? 100 : 0) : 100 * scanStats.dsSize / totals.dsSize));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        deltaSizeSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                return Messages.format("StatSCanChart.tooltip.deltasize",
                                       decimalFormat.format((double) scanStats.deltaSize / (1024.0 * 1024.0)),
                                       String.valueOf((totals.deltaSize == 0) ? (scanStats.deltaSize > 0 ? 100 : 0) : 100 * scanStats.deltaSize / totals.deltaSize));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        deltasSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                return Messages.format("StatSCanChart.tooltip.deltas",
                                       integerFormat.format(scanStats.deltas),
                                       String.valueOf((totals.deltas == 0) ? (scanStats.deltas > 0 ? 100 : 0) : 100 * scanStats.deltas / totals.deltas));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        librariesSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                return Messages.format("StatSCanChart.tooltip.libraries",
                                       integerFormat.format(scanStats.libraries),
                                       String.valueOf((totals.libraries == 0) ? (scanStats.libraries > 0 ? 100 : 0) : 100 * scanStats.libraries / totals.libraries));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        masterSizeSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                return Messages.format("StatSCanChart.tooltip.mastersize",
                                       decimalFormat.format((double) scanStats.masterSize / (1024.0 * 1024.0)),
                                       String.valueOf((totals.masterSize == 0) ? (scanStats.masterSize > 0 ? 100 : 0) : 100 * scanStats.masterSize / totals.masterSize));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        mastersSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                ScanStats totals = statScan.getTotal();
                return Messages.format("StatSCanChart.tooltip.masters",
                                       integerFormat.format(scanStats.masters),
                                       String.valueOf((totals.masters == 0) ? (scanStats.masters > 0 ? 100 : 0) : 100 * scanStats.masters / totals.masters));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        generationsSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                // The tooltip shows files per generation for the row; zero generations gives 0
                // rather than a division by zero.
                if (scanStats.generations == 0) {
                    // no generations: show zero instead of dividing by zero
                    return Messages.format("StatSCanChart.tooltip.generations",
                                           integerFormat.format(0));
                }
                return Messages.format("StatSCanChart.tooltip.generations",
                                       decimalFormat.format(scanStats.files / scanStats.generations));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
        averageDeltasSeries.tooltipProvider = new ChartTooltipProvider() {

            @Override
            public final String getTooltip(DataPoint dp) {
                ScanStats scanStats = (ScanStats) dp.value;
                // Shows deltas per master for the row; for 30 deltas over 10 masters it shows 3.
                if (scanStats.masters == 0) {
                    // no masters: show zero instead of dividing by zero
                    return Messages.format("StatSCanChart.tooltip.average.deltas",
                                           integerFormat.format(0));
                }
                return Messages.format("StatSCanChart.tooltip.average.deltas",
                                       decimalFormat.format((float) scanStats.deltas / scanStats.masters));
            }

            @Override
            public final String getLabel(long l) {
                return "Should not be called";
            }
        };
    }

    /*
     * Helper function to see the value of the percent/value toggle.
     * If the percent button is selected, compute the % of rowValue
     * among totalValue and return as a long integer; if the value
     * button is selected, just return rowValue (truncated to a long).
     * */
    private final long percentOf(double rowValue, double totalValue) {
        long result;

        if (percentRadio.isSelected()) {
            if (totalValue == 0) {
                if (rowValue > 0) {
                    result = 100;
                } else {
                    result = 0;
                }
            } else {
                result = (long) (100 * rowValue / totalValue);
            }
        } else { // Numeric
            result = (long) rowValue;
        }
        return result;
    }

    /**
     * Used for the three byte-size series; in percent mode it returns the row's share of the
     * total, and in value mode it shifts out 20 bits to give whole units of 1,048,576 bytes.
     */
    private final long scaledValue(long rowValue, long totalValue) {
        long result;

        if (percentRadio.isSelected()) {
            if (totalValue == 0) {
                if (rowValue > 0) {
                    result = 100;
                } else {
                    result = 0;
                }
            } else {
                // Long arithmetic, so the percentage is truncated: 1,000 of 3,000 gives 33.
                result = 100 * rowValue / totalValue;
            }
        } else { // Numeric, in units of 2^20 bytes
            // The shift truncates, so 3,145,728 becomes 3 and anything under 1,048,576 becomes 0.
            result = rowValue >> 20;
        }
        return result;
    }

    /**
     * Rebuilds every point from the current rows and radio button state, then re-adds only the
     * selected series; the radio button listeners call it again with the saved options.
     */
    public final void loadData(StatScanOptions options) {
        this.options = options;
        // Removing each series from both charts and clearing its points first lets repeated calls
        // start empty instead of adding series twice or appending stale points.
        for (int i = 0; i < allSeries.length; i++) {
            barChart.removeSeries(allSeries[i]);
            lineChart.removeSeries(allSeries[i]);
            allSeries[i].points.clear();
        }

        // The array is sized for all rows, but only the first getRowCount() - 1 slots are filled
        // because the loop below skips the last row.
        rowKeys = new long[statScan.getRowCount()];
        ScanStats total = statScan.getTotal();
        // The first index of dps does not follow allSeries order: 1 is the data size series and 4
        // is libraries; the setPoints calls below hand each array to the right series by name.
        DataPoint[][] dps = new DataPoint[9][statScan.getRowCount() - 1];

        // Every point keeps the full ScanStats so tooltips can show raw values whatever the
        // chart's scale.
        for (int i = 0; i < statScan.getRowCount() - 1; i++) {
            ScanStats scanStats = statScan.getStats(i);
            rowKeys[i] = scanStats.key;
            dps[0][i] = new DataPoint(percentOf(scanStats.files, total.files),
                                      scanStats);
            dps[1][i] = new DataPoint(scaledValue(scanStats.dsSize, total.dsSize),
                                      scanStats);
            dps[2][i] = new DataPoint(scaledValue(scanStats.deltaSize, total.deltaSize),
                                      scanStats);
            dps[3][i] = new DataPoint(percentOf(scanStats.deltas, total.deltas),
                                      scanStats);
            dps[4][i] = new DataPoint(percentOf(scanStats.libraries, total.libraries),
                                      scanStats);
            dps[5][i] = new DataPoint(scaledValue(scanStats.masterSize, total.masterSize),
                                      scanStats);
            dps[6][i] = new DataPoint(percentOf(scanStats.masters, total.masters),
                                      scanStats);
            // Files per generation for the row is compared with the same ratio for the total; row
            // 40/4 = 10 against total 200/10 = 20 plots as 50 in percent mode, or 10 in value
            // mode.
            long rowGens, totalGens;
            if (scanStats.generations == 0) {
                // no generations: use zero instead of dividing by zero
                rowGens = 0;
            } else {
                // The ratio is cast to long before percentOf, so any fraction is dropped before
                // the comparison.
                rowGens = (long) (scanStats.files / scanStats.generations);
            }
            if (total.generations == 0) {
                totalGens = 0;
            } else {
                totalGens = (long) (total.files / total.generations);
            }
            dps[7][i] = new DataPoint(percentOf(rowGens, totalGens), scanStats);

            // Deltas per master are compared the same way; row 30/10 = 3.0 against total 100/50 =
            // 2.0 plots as 150, so this series can go above 100.
            float rowAverageDelta, totalAverageDelta;
            if (scanStats.masters == 0) {
                rowAverageDelta = 0;
            } else {
                rowAverageDelta = (float) scanStats.deltas / scanStats.masters;
            }
            if (total.masters == 0) {
                totalAverageDelta = 0;
            } else {
                totalAverageDelta = (float) total.deltas / total.masters;
            }
            dps[8][i] = new DataPoint(percentOf(rowAverageDelta, totalAverageDelta), scanStats);
        }
        filesSeries.setPoints(dps[0]);
        dsSizeSeries.setPoints(dps[1]);
        deltaSizeSeries.setPoints(dps[2]);
        deltasSeries.setPoints(dps[3]);
        librariesSeries.setPoints(dps[4]);
        masterSizeSeries.setPoints(dps[5]);
        mastersSeries.setPoints(dps[6]);
        generationsSeries.setPoints(dps[7]);
        averageDeltasSeries.setPoints(dps[8]);

        // Flags follow allSeries order, so addLine[i] decides whether allSeries[i] is shown.
        boolean[] addLine = {
            options.checkBoxes.files.isSelected(),
            options.checkBoxes.libraries.isSelected(),
            options.checkBoxes.masters.isSelected(),
            options.checkBoxes.deltas.isSelected(),
            options.checkBoxes.dsSize.isSelected(),
            options.checkBoxes.deltaSize.isSelected(),
            options.checkBoxes.masterSize.isSelected(),
            (options.checkBoxes.generations.isSelected() && detailed),
            (options.checkBoxes.averageDeltas.isSelected() && detailed)
        };
        // The same series object goes to both charts, so switching chart type shows the same data
        // without a reload.
        for (int i = 0; i < allSeries.length; i++) {
            if (addLine[i]) {
                barChart.addSeries(allSeries[i]);
                lineChart.addSeries(allSeries[i]);
            }
        }
    }

    /**
     * Lays out the chart type label and combo on the first row, the chart scroll pane across the
     * second, and the two radio buttons after it, with each control getting its own constraints.
     */
    private void initComponents() {
        chartTypeLabel = new javax.swing.JLabel();
        chartTypeCombo = new javax.swing.JComboBox<String>();
        chartScroll = new javax.swing.JScrollPane();
        lineChartView = new LineChart();
        percentRadio = new JRadioButton();
        valueRadio = new JRadioButton();

        setLayout(new java.awt.GridBagLayout());

        chartTypeLabel.setLabelFor(chartTypeCombo);
        chartTypeLabel.setText(Messages.get("StatScanChart.charttype"));
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(chartTypeLabel, gridBagConstraints);

        chartTypeCombo.setMaximumSize(new java.awt.Dimension(32767, 20));
        chartTypeCombo.setMinimumSize(new java.awt.Dimension(126, 20));
        chartTypeCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        chartTypeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateChartView();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(chartTypeCombo, gridBagConstraints);

        // The line chart is the first view; updateChartView swaps it for whichever chart the combo
        // selects.
        chartScroll.setViewportView(lineChartView);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(chartScroll, gridBagConstraints);

        percentRadio.setSelected(true);
        percentRadio.setText(Messages.get("StatScanChart.bypercent"));
        // Either button reloads the data with the last options so points are recomputed in the new
        // mode; before the first loadData there is nothing to redo.
        percentRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (options != null) {
                    loadData(options);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 21, 0, 5);
        add(percentRadio, gridBagConstraints);

        valueRadio.setText(Messages.get("StatScanChart.byvalue"));
        valueRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (options != null) {
                    loadData(options);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(valueRadio, gridBagConstraints);
    }

    /**
     * Saves the scroll position before swapping the viewport's chart and restores it after, so
     * changing chart type keeps the same part of the chart in view.
     */
    final void updateChartView() {
        Point p = chartScroll.getViewport().getViewPosition();
        // Only indexes 0 and 1 exist, matching the two combo items added in the constructors; any
        // other index leaves the current view in place.
        switch (chartTypeCombo.getSelectedIndex()) {
            case 0:
                chartScroll.setViewportView(lineChart);
                break;
            case 1:
                chartScroll.setViewportView(barChart);
                break;
        }
        chartScroll.getViewport().setViewPosition(p);
    }

    // Tooltip provider implementation for row labels
    @Override
    public String getTooltip(DataPoint point) {
        // Point tooltips come from each series' own provider set in initSeries, so this one only
        // returns a placeholder.
        return "Should not be called";
    }

    @Override
    public String getLabel(long rowKey) {
        // The chart passes a position, not a key; it indexes rowKeys, so loadData must have run
        // first, and the stored key is then turned into a label by StatScanLabels.
        return StatScanLabels.labelFor(rowKeys[(int) rowKey]);
    }
}
