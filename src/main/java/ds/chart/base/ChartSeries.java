package ds.chart.base;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A coloured list of points, one per category. A series tooltipProvider overrides the chart's
 * for the tooltips of its points.
 */
public class ChartSeries {

    public ArrayList<DataPoint> points = new ArrayList<DataPoint>();
    public ChartTooltipProvider tooltipProvider;
    public Color color = Color.blue;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setPoints(DataPoint[] newPoints) {
        points.clear();
        points.addAll(Arrays.asList(newPoints));
    }
}
