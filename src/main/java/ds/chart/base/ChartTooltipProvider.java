package ds.chart.base;

/**
 * Texts of a chart: the tooltip of a point and the label of a category (by its index).
 */
public interface ChartTooltipProvider {

    String getTooltip(DataPoint point);

    String getLabel(long index);
}
