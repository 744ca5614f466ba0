package ds.chart.gantt;

import java.util.EventListener;

/**
 * The chart calls selectionChanged; listeners may implement it or its other name taskSelected.
 */
public interface TaskSelectionListener extends EventListener
{
    default void selectionChanged(Task task)
    {
        taskSelected(task);
    }

    default void taskSelected(Task task)
    {
    }
}
