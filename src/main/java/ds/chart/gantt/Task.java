package ds.chart.gantt;

/**
 * One bar of the chart: a time span with a label and the caller's reference (index). x, y, width
 * and height are the bounds of the last paint.
 */
public final class Task
{
    public long start;
    public long end;
    public String label;
    public long index;
    public boolean highlighted = false;
    public int x, y, width, height;

    public Task(long start, long end, String label, long index)
    {
        this.start = start;
        this.end = end;
        this.label = label;
        this.index = index;
    }
}
