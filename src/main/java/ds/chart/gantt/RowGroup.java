package ds.chart.gantt;

/**
 * A named row of the chart; the name is shown in the row header.
 */
public final class RowGroup
{
    public String name;
    public Row row = new Row();

    public RowGroup(String name)
    {
        this.name = name;
    }
}
