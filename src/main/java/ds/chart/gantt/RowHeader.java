/*
 * Paints the chart's row names down its side: each row group gets a band as tall as its lane count
 * times the chart's row height, with its name fitted inside 2-pixel margins and a line drawn below
 * it.
 */
package ds.chart.gantt;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Row names beside the chart; each row takes one chart rowHeight per lane.
 */
public final class RowHeader extends JComponent
{
    private final GanttChart chart;

    public RowHeader(GanttChart chart)
    {
        this.chart = chart;
        setFont(new Font("Dialog", Font.PLAIN, 10));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2D = (Graphics2D) g;
        g2D.setFont(getFont());
        g2D.setColor(getForeground());

        int yOffset = 0;
        for(int rowNum = 0; rowNum < chart.rowList.rows.size(); ++rowNum)
        {
            RowGroup rowGroup = chart.rowList.getRowGroup(rowNum);
            // Example: 3 lanes at a rowHeight of 20 give a 60-pixel band.
            int height = rowGroup.row.lanes.size() * chart.rowHeight;
            GanttChart.drawFittedText(2, yOffset, getWidth() - 2, yOffset + height, rowGroup.name, g2D);
            yOffset += height;
            g2D.drawLine(0, yOffset, getWidth(), yOffset);
        }
    }
}
