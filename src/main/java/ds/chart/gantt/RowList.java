/*
 * Ordered RowGroup list, read by index when painting and hit-testing.
 */
package ds.chart.gantt;

import java.util.ArrayList;

public final class RowList
{
    public ArrayList rows = new ArrayList();

    public final RowGroup getRowGroup(int rowNum)
    {
        return (RowGroup)rows.get(rowNum);
    }
};
