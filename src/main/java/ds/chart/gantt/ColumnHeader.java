/*
 * Paints the time axis of a GanttChart by mapping the chart's startTime..endTime onto the chart's
 * width. It picks the first step in the table that puts ticks at least 100 pixels apart and aligns
 * the ticks to multiples of that step in local time. The labels add the date when the range is
 * longer than a day.
 */
package ds.chart.gantt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Time axis above the chart: ticks at a round step, about 100 pixels apart, labelled with the time
 * (and the day when the range is longer than a day).
 */
public final class ColumnHeader extends JComponent
{
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final long[] STEPS = {
        MINUTE, 5 * MINUTE, 15 * MINUTE, 30 * MINUTE, HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
        DAY, 2 * DAY, 7 * DAY, 30 * DAY, 365 * DAY
    };

    private final GanttChart chart;

    public ColumnHeader(GanttChart chart)
    {
        this.chart = chart;
        setFont(new Font("Dialog", Font.PLAIN, 10));
        setPreferredSize(new Dimension(0, 20));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        long start = chart.startTime, end = chart.endTime;
        int width = chart.getWidth();
        // An empty or reversed range, or a chart without width, paints nothing; this also avoids
        // dividing by zero.
        if(end <= start || width <= 0)
            return;

        // Falls back to a year when even that step would be under 100 pixels.
        long step = STEPS[STEPS.length - 1];
        // For example, 8 hours over 800 pixels: 30 minutes gives 50 pixels, and one hour gives
        // 100, so the step is one hour.
        for(int i = 0; i < STEPS.length; ++i)
            if(STEPS[i] * width / (end - start) >= 100)
            {
                step = STEPS[i];
                break;
            }

        SimpleDateFormat format = new SimpleDateFormat(end - start > DAY ? "MM/dd HH:mm" : "HH:mm");
        g.setFont(getFont());
        g.setColor(getForeground());
        FontMetrics metrics = g.getFontMetrics();
        int h = getHeight();

        // Ticks fall on round local times.
        long zone = TimeZone.getDefault().getOffset(start);
        // Rounds start up to the next multiple of step in local time by shifting by the zone
        // offset, which is taken at start only.
        long tick = ((start + zone + step - 1) / step) * step - zone;
        for(; tick <= end; tick += step)
        {
            int x = (int) ((tick - start) * width / (end - start));
            g.drawLine(x, h - 5, x, h);
            String text = format.format(new Date(tick));
            // Each label is centred on its tick but kept inside the header's width.
            int textX = Math.max(0, Math.min(getWidth() - metrics.stringWidth(text), x - metrics.stringWidth(text) / 2));
            g.drawString(text, textX, h - 7);
        }
        g.drawLine(0, h - 1, getWidth(), h - 1);
    }
}
