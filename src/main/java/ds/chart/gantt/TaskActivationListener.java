/*
 * Callback that receives the activated chart task.
 */
package ds.chart.gantt;

import java.util.EventListener;

public interface TaskActivationListener extends EventListener
{
    void taskActivated(Task task);
}
