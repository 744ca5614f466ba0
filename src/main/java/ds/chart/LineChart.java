/*
 * Draws each series as a 2-pixel line joining its points at the centres of their categories. Each
 * point gets a 7-pixel square marker, which is registered for tooltips.
 */
package ds.chart;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import ds.chart.base.ChartSeries;
import ds.chart.base.DataPoint;

/**
 * One line per series through the middle of each category, with a marker on every point.
 */
public class LineChart extends SeriesChart {

    public LineChart() {
        super();
    }

    @Override
    void paintSeries(Graphics2D g, long axisMax) {
        g.setStroke(new BasicStroke(2f));
        for (ChartSeries s : series) {
            g.setColor(s.color);
            int lastX = -1, lastY = -1;
            for (int i = 0; i < s.points.size(); i++) {
                DataPoint p = s.points.get(i);
                // A null point breaks the line, so the next point starts a new segment instead of
                // joining across the gap.
                if (p == null) {
                    lastX = -1;
                    continue;
                }
                int x = categoryX(i) + spacing / 2;
                int y = yFor(p.amount, axisMax);
                // lastX of -1 means there is no previous point, so the first point of a run only
                // gets a marker.
                if (lastX >= 0)
                    g.drawLine(lastX, lastY, x, y);
                Rectangle r = new Rectangle(x - 3, y - 3, 7, 7);
                g.fill(r);
                addHit(r, s, p);
                lastX = x;
                lastY = y;
            }
        }
    }
}
