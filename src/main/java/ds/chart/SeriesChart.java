/*
 * Base Swing component of the bar and line charts. It keeps the series, works out a rounded value
 * axis from the largest amount, and paints the grid, the value labels and the category labels. The
 * subclass then paints the points and records their rectangles, and these drive the tooltips until
 * the next paint. As a Scrollable it widens with the number of categories and scrolls one category
 * at a time.
 */
package ds.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.ToolTipManager;

import ds.chart.base.ChartSeries;
import ds.chart.base.ChartTooltipProvider;
import ds.chart.base.DataPoint;

/**
 * Common part of BarChart and LineChart: series, value axis, category labels (from the tooltip
 * provider, by index), one category every "spacing" pixels, and tooltips for the drawn points.
 */
abstract class SeriesChart extends JComponent implements Scrollable {

    /**
     * Margins of the plot area in pixels: LEFT leaves room for the value labels and BOTTOM for the
     * category labels.
     */
    static final int LEFT = 60, RIGHT = 20, TOP = 15, BOTTOM = 30;

    final ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();
    private ChartTooltipProvider tooltipProvider;
    /**
     * Pixel width of one category slot; the subclasses place their bars and points within it.
     */
    int spacing = 40;

    /** Bounds of the points drawn by the last paint, with their series. */
    private final ArrayList<Object[]> hits = new ArrayList<Object[]>();

    SeriesChart() {
        setBackground(Color.darkGray);
        setForeground(Color.white);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void setTooltipProvider(ChartTooltipProvider provider) {
        tooltipProvider = provider;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        revalidate();
        repaint();
    }

    public void addSeries(ChartSeries s) {
        // Adding the same series twice is ignored, so it is never painted twice.
        if (!series.contains(s))
            series.add(s);
        revalidate();
        repaint();
    }

    public void removeSeries(ChartSeries s) {
        series.remove(s);
        revalidate();
        repaint();
    }

    /**
     * The category count is the point count of the longest series; shorter series just end early.
     */
    int categoryCount() {
        int n = 0;
        for (ChartSeries s : series)
            n = Math.max(n, s.points.size());
        return n;
    }

    /** Top of the value axis: five grid steps of 1, 2 or 5 times a power of ten. */
    long axisMaximum() {
        // Starting at 1 keeps the axis above zero even when every amount is zero or negative, so
        // yFor never divides by zero.
        long max = 1;
        for (ChartSeries s : series)
            for (DataPoint p : s.points)
                if (p != null)
                    max = Math.max(max, p.amount);
        long gridStep = (max + 4) / 5;
        long power = 1;
        while (power * 10 <= gridStep)
            power *= 10;
        long step = power;
        // For example, max 730 gives gridStep (730 + 4) / 5 = 146 and power 100. Since 100 < 146
        // and 200 >= 146, the step is 200 and the axis top is 1000.
        if (step < gridStep)
            step = 2 * power < gridStep ? (5 * power < gridStep ? 10 * power : 5 * power) : 2 * power;
        return step * 5;
    }

    int plotBottom() {
        return getHeight() - BOTTOM;
    }

    /**
     * Maps an amount linearly from plotBottom (zero) up to TOP (axisMax); negative amounts are
     * drawn at zero.
     */
    int yFor(long amount, long axisMax) {
        int h = plotBottom() - TOP;
        return plotBottom() - (int) (Math.max(0, amount) * h / axisMax);
    }

    int categoryX(int index) {
        return LEFT + index * spacing;
    }

    void addHit(Rectangle r, ChartSeries s, DataPoint p) {
        hits.add(new Object[] { r, s, p });
    }

    abstract void paintSeries(Graphics2D g, long axisMax);

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();

        long axisMax = axisMaximum();
        int count = categoryCount();
        // Grid lines reach the component's right margin, or the end of the last category when that
        // is further right.
        int right = Math.max(getWidth() - RIGHT, categoryX(count));

        // value axis with grid lines
        for (int i = 0; i <= 5; i++) {
            // Six labels at fifths of the axis, for example 0, 200, ... 1000 when axisMax is 1000.
            long v = axisMax * i / 5;
            int y = yFor(v, axisMax);
            g2.setColor(Color.gray);
            g2.drawLine(LEFT, y, right, y);
            g2.setColor(getForeground());
            String text = String.valueOf(v);
            g2.drawString(text, LEFT - 5 - fm.stringWidth(text), y + fm.getAscent() / 2);
        }
        g2.drawLine(LEFT, TOP, LEFT, plotBottom());

        // category labels
        for (int i = 0; i < count; i++) {
            // Without a provider, categories are numbered from 1; a null label leaves that
            // category unlabelled.
            String label = tooltipProvider != null ? tooltipProvider.getLabel(i) : String.valueOf(i + 1);
            if (label == null)
                continue;
            int x = categoryX(i) + spacing / 2 - fm.stringWidth(label) / 2;
            g2.drawString(label, x, plotBottom() + 5 + fm.getAscent());
        }

        // Hits are rebuilt on every paint, so tooltips match what is drawn now.
        hits.clear();
        paintSeries(g2, axisMax);
        g2.dispose();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Searches from the last drawn hit, so where markers overlap the one painted on top wins.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Object[] hit = hits.get(i);
            if (((Rectangle) hit[0]).contains(e.getPoint())) {
                ChartSeries s = (ChartSeries) hit[1];
                // The series' own provider takes precedence over the chart's; with neither, the
                // tooltip is the raw amount.
                ChartTooltipProvider provider = s.tooltipProvider != null ? s.tooltipProvider : tooltipProvider;
                return provider != null ? provider.getTooltip((DataPoint) hit[2]) : String.valueOf(((DataPoint) hit[2]).amount);
            }
        }
        return null;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        // The width fits every category plus the margins so a scroll pane can scroll sideways; the
        // height defaults to 250.
        return new Dimension(categoryX(categoryCount()) + RIGHT, 250);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
        return spacing;
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
        // A block scroll moves one viewport width less one category, but at least one category.
        return Math.max(spacing, visible.width - spacing);
    }

    /** The chart fills the viewport's width when it is narrower, and always its height. */
    public boolean getScrollableTracksViewportWidth() {
        return getParent() != null && getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        return true;
    }
}
