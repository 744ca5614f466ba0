/*
 * Paints a time-scaled Gantt chart: each row is split into lanes of rowHeight pixels, and each
 * task becomes a bar whose horizontal span comes from mapping its start and end times between
 * startTime and endTime onto the component width. Painting also stores each task's pixel rectangle
 * on the task, and click hit-testing reads those stored rectangles, so they reflect the most
 * recent paint. Two optional markers, start and end, are kept in order by their setters and drawn
 * as vertical lines. Marker changes are reported through a lazily created listener list that task
 * selection listeners share.
 */
package ds.chart.gantt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public final class GanttChart extends JComponent
{
    /**
     * Height in pixels of one lane; a row with n lanes takes n times this.
     */
    int rowHeight = 20;

    /**
     * Visible time span; times outside it are clamped to the edges when mapped to pixels.
     */
    public long startTime = 0L, endTime = 0L;
    /**
     * -1 means the marker is unset; it is then reported as null, and it is not drawn unless the
     * visible span covers -1.
     */
    private long markerStart = -1L, markerEnd = -1L;
    /**
     * Set by the scroll pane's click handling to the task under the last click, or null.
     */
    public Task selectedTask = null;

    public RowList rowList = new RowList();

    /**
     * Created on the first listener registration and null until then, so every fire path checks
     * it.
     */
    EventListenerList listenerList = null;

    public final void setMarkerStart(Date newDate)
    {
        long oldDate = markerStart;
        if(newDate != null)
        {
            // Moving the start past the end swaps roles: the old end becomes the start and the new
            // date becomes the end, e.g. start 100, end 200, new start 300 gives start 200, end
            // 300.
            if(newDate.getTime() > markerEnd && markerEnd != -1L)
            {
                markerStart = markerEnd;
                setMarkerEnd(newDate);
            }
            else
                markerStart = newDate.getTime();
        }
        else
            markerStart = -1L;

        // Listeners hear only real changes; in the swap case the end notification from
        // setMarkerEnd arrives before this start notification.
        if(oldDate != markerStart)
        {
            Date startDate = markerStart == -1L ? null : new Date(markerStart);
            if(listenerList != null)
            {
                Object[] listeners = listenerList.getListenerList();
                // EventListenerList stores class/listener pairs, so the scan steps by two from the
                // last pair.
                for(int i = listeners.length - 2; i >= 0; i -= 2)
                    if(listeners[i] == DateRangeListener.class)
                        ((DateRangeListener)listeners[i + 1]).markerStartChanged(startDate);
            }
            this.invalidate();
            this.repaint();
        }
    }

    public final void setMarkerEnd(Date newDate)
    {
        long oldDate = markerEnd;
        if(newDate != null)
        {
            // Mirror of the swap in setMarkerStart: an end earlier than the start makes the old
            // start the end and moves the start to the new date.
            if(newDate.getTime() < markerStart && markerStart != -1L)
            {
                markerEnd = markerStart;
                setMarkerStart(newDate);
            }
            else
                markerEnd = newDate.getTime();
        }
        else
            markerEnd = -1L;

        if(oldDate != markerEnd)
        {
            this.invalidate();
            this.repaint();
            fireMarkerEndChanged(markerEnd == -1L ? null : new Date(markerEnd));
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        Graphics2D g2D = (Graphics2D) g;

        int yOffset = 0;

        // A marker is drawn only while its time lies inside the visible span.
        if(this.markerStart >= this.startTime && this.markerStart <= this.endTime)
        {
            int startX = this.timeToX(this.markerStart);

            g2D.setColor(Color.magenta);
            g2D.drawLine(startX, 0, startX, this.getHeight());
        }

        if(this.markerEnd >= this.startTime && this.markerEnd <= this.endTime)
        {
            int endX = this.timeToX(this.markerEnd);

            g2D.setColor(Color.red);
            g2D.drawLine(endX, 0, endX, this.getHeight());
        }

        g2D.setFont(this.getFont());
        g2D.setColor(this.getForeground());

        // Lanes are stacked top to bottom across all rows, with yOffset advancing one rowHeight
        // per lane.
        for(int rowNum = 0; rowNum < rowList.rows.size(); ++rowNum)
        {
            Row row = rowList.getRowGroup(rowNum).row;

            for(int laneNum = 0; laneNum < row.lanes.size(); ++laneNum)
            {
                Lane lane = row.getLane(laneNum);

                for(int taskNum = 0; taskNum < lane.tasks.size(); ++taskNum)
                {
                    Task task = lane.getTask(taskNum);

                    int startX = this.timeToX(task.start);
                    int endX = this.timeToX(task.end);

                    // This cached rectangle is what the scroll pane's click handling tests the
                    // pointer against.
                    task.x = startX;
                    task.y = yOffset + 2;
                    task.height = this.rowHeight - 4;
                    task.width = endX - startX;

                    g2D.setPaint(row.color);
                    // Highlighted tasks are drawn sunken, the others raised.
                    g2D.fill3DRect(task.x, task.y, task.width, task.height, !task.highlighted);
                    g2D.setPaint(this.getForeground());
                    drawFittedText(startX + 2, yOffset + 2, endX - 2, yOffset + this.rowHeight - 4, task.label, g2D);
                }

                yOffset += this.rowHeight;
            }

            // Separator under the last lane of each row.
            g2D.drawLine(0, yOffset, this.getWidth(), yOffset);
        }
    }

    /**
     * Clamps the time into the span, then scales linearly: with span 1000..2000 and width 500,
     * time 1500 maps to 500*500/1000 = 250. An empty span maps every time to 0.
     */
    private int timeToX(long time)
    {
        if(time > this.endTime)
            time = this.endTime;
        if(time < this.startTime)
            time = this.startTime;
        time -= this.startTime;

        if(this.endTime != this.startTime)
        {
            return (int) (time * this.getWidth() / (this.endTime - this.startTime));
        }
        else
            return 0;
    }

    /**
     * Draws the text centred in the box, cut short with an ellipsis to fit; nothing is drawn when
     * the box is outside the clip or narrower than the ellipsis alone.
     */
    public final static void drawFittedText(int x1, int y1, int x2, int y2, String text, Graphics2D g2D)
    {
        FontMetrics fontMetric = g2D.getFontMetrics();
        Rectangle2D textRect = null;
        g2D.getClipBounds();

        if(!g2D.hitClip(x1, y1, x2 - x1, y2 - y1))
        {
            return;
        }

        textRect = fontMetric.getStringBounds("...", g2D);
        if(textRect.getWidth() > x2 - x1)
        {
            return;
        }

        textRect = fontMetric.getStringBounds(text, g2D);

        if(textRect.getWidth() > x2 - x1)
        {
            // Drop one character at a time until the shortened text plus the ellipsis fits or
            // nothing is left; an empty result draws nothing.
            while(true)
            {
                 text = text.substring(0, text.length() - 1);

                 textRect = fontMetric.getStringBounds(text + "...", g2D);

                 if(text.length() <= 0 || textRect.getWidth() <= x2 - x1)
                	 break;
            }

            if(text.length() > 0)
            {
                text = text + "...";
            }
        }

        if(text.length() > 0)
        {
            // x centres the measured width in the box; y puts the baseline at the box midpoint
            // plus half the text height.
            g2D.drawString(text, (float) (x1 + x2 - textRect.getWidth()) / 2, (float) (y1 + y2 + textRect.getHeight()) / 2);
        }
    }

    /**
     * Inverse of timeToX without clamping: span 1000..2000, width 500, coord 250 gives 1500. A
     * zero width makes the long division throw ArithmeticException.
     */
    public final Date xToTime(int coord)
    {
        return new Date(startTime + (coord * (endTime - startTime) / this.getWidth()));
    }

    public final synchronized void addTaskSelectionListener(TaskSelectionListener listener)
    {
        if(listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(TaskSelectionListener.class, listener);
    }

    /**
     * Both listener kinds share one list, keyed by listener class.
     */
    public final synchronized void addDateRangeListener(DateRangeListener listener)
    {
        if(listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(DateRangeListener.class, listener);
    }

    private void fireMarkerEndChanged(Date newDate)
    {
        if(listenerList == null)
            return;

        Object[] listeners = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0 ; i-=2)
            if(listeners[i] == DateRangeListener.class)
                ((DateRangeListener)listeners[i+1]).markerEndChanged(newDate);
    }


    /**
     * The font set here is the one paint uses for task labels.
     */
    public GanttChart()
    {
        super();
        this.setFont(new Font("Dialog", Font.PLAIN, 10));
    }
}
