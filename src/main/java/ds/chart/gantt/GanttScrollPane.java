/*
 * Wraps a GanttChart in a scroll pane with row and column headers, turns mouse clicks on the chart
 * into task selection, marker placement and task activation, and pins the chart and header sizes
 * to the data. Listeners registered on the chart in the constructor re-fire chart events to this
 * pane's own listeners, so callers can subscribe here instead of on the chart. Hit-testing reads
 * the pixel rectangles the chart stored on each task during its last paint. updateSize recomputes
 * those pinned sizes from the current rows and a given width.
 */
package ds.chart.gantt;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

public final class GanttScrollPane extends JScrollPane
{
    public GanttChart chart = new GanttChart();

    /**
     * Both headers are built around the same chart instance.
     */
    private RowHeader rowHeader = new RowHeader(chart);
    private ColumnHeader columnHeader = new ColumnHeader(chart);

    /**
     * This pane's own listeners, separate from the chart's list and created on first registration.
     */
    EventListenerList listenerList = null;

    public GanttScrollPane()
    {
        super();

        super.setViewportView(chart);
        super.setRowHeaderView(rowHeader);
        super.setColumnHeaderView(columnHeader);

        // Only completed clicks are handled; presses, releases and drags are ignored.
        chart.addMouseListener(new MouseAdapter()
        {
        	@Override
			public void mouseClicked(MouseEvent e)
        	{
        		handleChartClick(e);
			}
        });

        /* Forward the chart's events to this pane's listeners */
        chart.addTaskSelectionListener(new TaskSelectionListener()
        {
        	public void selectionChanged(Task t)
        	{
        		fireSelectionChanged(t);
        	}
        });

        // Marker changes made by the chart's setters reach this pane's listeners through this
        // bridge.
        chart.addDateRangeListener(new DateRangeListener()
        {
        	public void markerStartChanged(Date newDate)
        	{
        		fireMarkerStartChanged(newDate);
        	}

        	public void markerEndChanged(Date newDate)
        	{
        		fireMarkerEndChanged(newDate);
        	}
        });
    }

    /**
     * Clears the selection, then hit-tests every task with inclusive edges; where bars overlap,
     * the last one in row, lane and task order wins.
     */
    public final void handleChartClick(MouseEvent e) // HANDLE MOUSE
    {
        boolean chartDirty = false;
        chart.selectedTask = null;
        for(int rowNum = 0; rowNum < chart.rowList.rows.size(); ++rowNum)
        {
            Row row = chart.rowList.getRowGroup(rowNum).row;

            for(int laneNum = 0; laneNum < row.lanes.size(); ++laneNum)
            {
                Lane lane = row.getLane(laneNum);

                for(int taskNum = 0; taskNum < lane.tasks.size(); ++taskNum)
                {
                    Task task = lane.getTask(taskNum);

                    if(task.x <= e.getX() && task.width >= e.getX() - task.x &&
                       task.y <= e.getY() && task.height >= e.getY() - task.y)
                    {
                        chart.selectedTask = task;

                        // A change is recorded only when a highlight flips, so clicking an already
                        // highlighted task fires no selection event.
                        if(task.highlighted == false)
                        {
                            task.highlighted = true;
                            chartDirty = true;
                            chart.invalidate();
                        }
                    }
                    else if(task.highlighted)
                    {
                        // Clicking elsewhere removes the previous highlight, so a click on empty
                        // space fires a selection change with null.
                        task.highlighted = false;
                        chartDirty = true;
                        chart.invalidate();
                    }
                }
            }
        }

        if(chartDirty)
        {
            chart.repaint();
            Task selectedTask = chart.selectedTask;

            if(chart.listenerList != null)
            {
                // Fires the chart's task selection listeners, which include the constructor's
                // forwarder to this pane's listeners.
                Object[] listeners = chart.listenerList.getListenerList();
                for(int i = listeners.length - 2; i >= 0; i -= 2)
                    if(listeners[i] == TaskSelectionListener.class)
                        ((TaskSelectionListener) listeners[i + 1]).selectionChanged(selectedTask);
            }
        }

        // Markers are placed only on empty space: button 1 sets the start, and button 2 or 3 sets
        // the end, at the time under the pointer.
        if(chart.selectedTask == null)
        {
            if((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
                chart.setMarkerStart(chart.xToTime(e.getX()));
            if((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                chart.setMarkerEnd(chart.xToTime(e.getX()));
        }

        // Any click with a count of two or more activates the selected task, which is null when
        // the double-click hit no task.
        if(e.getClickCount() >= 2)
        {
            Task activatedTask = chart.selectedTask;
            if(this.listenerList != null)
            {
                Object[] listeners = this.listenerList.getListenerList();
                for(int i = listeners.length - 2; i >= 0; i -= 2)
                {
                    if(listeners[i] == TaskActivationListener.class)
                        ((TaskActivationListener) listeners[i + 1]).taskActivated(activatedTask);
                }
            }
        }
    }

    /**
     * Total height is lanes times rowHeight summed over rows, e.g. rows with 1, 2 and 1 lanes at
     * rowHeight 20 give 80; the row header is as wide as the widest group name plus 10 pixels.
     */
    public final void updateSize(int width)
    {
        int height = 0;
        int rowHeaderWidth = 0;
        FontMetrics fontMetric;
        Graphics2D rowHeaderG = null;

        /* Measure the row header labels and total row height */
        rowHeaderG = (Graphics2D) rowHeader.getGraphics();

        // Measuring needs the row header's graphics context, which Swing supplies only once the
        // header is displayable; the context is disposed after the loop.
        rowHeaderG.setFont(rowHeader.getFont());
        fontMetric = rowHeaderG.getFontMetrics();

        for(int rowNum = 0; rowNum < chart.rowList.rows.size(); ++rowNum)
        {
            RowGroup rowGroup = chart.rowList.getRowGroup(rowNum);
            Row row = rowGroup.row;
            height += row.lanes.size() * this.chart.rowHeight;
            Rectangle2D stringBounds = fontMetric.getStringBounds(rowGroup.name, rowHeaderG);
            if(10 + (int) stringBounds.getWidth() > rowHeaderWidth)
                rowHeaderWidth = 10 + (int) stringBounds.getWidth();
        }
        rowHeaderG.dispose();

        // Preferred, minimum, maximum and current size are all pinned so the viewport scrolls over
        // exactly this area.
        Dimension size = chart.getSize();
        size.height = height;
        size.width = width;
        chart.setPreferredSize(size);
        chart.setMinimumSize(size);
        chart.setMaximumSize(size);
        chart.setSize(size);

        size = rowHeader.getSize();
        size.height = height;
        size.width = rowHeaderWidth;
        rowHeader.setPreferredSize(size);
        rowHeader.setMinimumSize(size);
        rowHeader.setMaximumSize(size);
        rowHeader.setSize(size);

        // The column header keeps its current height; only its width follows the chart.
        size = columnHeader.getSize();
        size.width = width;
        columnHeader.setPreferredSize(size);
        columnHeader.setMinimumSize(size);
        columnHeader.setMaximumSize(size);
        columnHeader.setSize(size);

        // Lays out the viewport and headers again with the new sizes before repainting.
        this.doLayout();
        this.invalidate();
        this.repaint();
    }

    /**
     * Selection, activation and date range listeners share this one list, keyed by listener class.
     */
    public final synchronized void addTaskSelectionListener(TaskSelectionListener listener)
    {
        if(listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(TaskSelectionListener.class, listener);
    }

    public final synchronized void addTaskActivationListener(TaskActivationListener listener)
    {
        if(this.listenerList == null)
            this.listenerList = new EventListenerList();
        this.listenerList.add(TaskActivationListener.class, listener);
    }

    public final synchronized void addDateRangeListener(DateRangeListener listener)
    {
        if(listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(DateRangeListener.class, listener);
    }

    /**
     * Called by the chart forwarder set up in the constructor; walks the class/listener pairs from
     * the end.
     */
    private void fireSelectionChanged(Task task)
    {
        if(this.listenerList != null)
        {
            Object[] listeners = this.listenerList.getListenerList();
            for(int i = listeners.length - 2; i >= 0; i -= 2)
                if(listeners[i] == TaskSelectionListener.class)
                    ((TaskSelectionListener) listeners[i + 1]).selectionChanged(task);
        }
    }

    private void fireMarkerStartChanged(Date newDate)
    {
        if(this.listenerList != null)
        {
            Object[] listeners = this.listenerList.getListenerList();
            for(int i = listeners.length - 2; i >= 0; i -= 2)
                if(listeners[i] == DateRangeListener.class)
                    ((DateRangeListener) listeners[i + 1]).markerStartChanged(newDate);
        }
    }

    private void fireMarkerEndChanged(Date newDate)
    {
        if(this.listenerList != null)
        {
            Object[] listeners = this.listenerList.getListenerList();
            for(int i = listeners.length - 2; i >= 0; i -= 2)
                if(listeners[i] == DateRangeListener.class)
                    ((DateRangeListener) listeners[i + 1]).markerEndChanged(newDate);
        }
    }
}
