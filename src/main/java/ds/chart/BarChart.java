/*
 * Draws each category's values as bars side by side, one per series, inside the category's slot in
 * series order. SeriesChart supplies the axis, the pixel positions and the tooltip hit list.
 */
package ds.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import ds.chart.base.ChartSeries;
import ds.chart.base.DataPoint;

/**
 * Bars side by side per category, one per series.
 */
public class BarChart extends SeriesChart {

    public BarChart() {
        super();
    }

    @Override
    void paintSeries(Graphics2D g, long axisMax) {
        int n = series.size();
        if (n == 0)
            return;
        // The bars share the slot minus 5 pixels on each side. For example, spacing 40 with 3
        // series gives (40 - 10) / 3 = 10 pixels per bar, and never less than 1.
        int barWidth = Math.max(1, (spacing - 10) / n);
        int bottom = plotBottom();
        for (int si = 0; si < n; si++) {
            ChartSeries s = series.get(si);
            for (int i = 0; i < s.points.size(); i++) {
                DataPoint p = s.points.get(i);
                if (p == null)
                    continue;
                int x = categoryX(i) + 5 + si * barWidth;
                int y = yFor(p.amount, axisMax);
                // The height is at least 1, so a zero amount still shows and still gets a tooltip.
                Rectangle r = new Rectangle(x, y, barWidth, Math.max(1, bottom - y));
                g.setColor(s.color);
                g.fill(r);
                g.setColor(Color.black);
                g.draw(r);
                addHit(r, s, p);
            }
        }
    }
}
