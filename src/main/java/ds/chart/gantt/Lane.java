package ds.chart.gantt;

import java.util.ArrayList;

/**
 * One line of a row: tasks that do not overlap.
 */
public final class Lane
{
    public ArrayList tasks = new ArrayList();

    public final Task getTask(int taskNum)
    {
        return (Task) tasks.get(taskNum);
    }

    public final void add(Task task)
    {
        tasks.add(task);
    }
}
