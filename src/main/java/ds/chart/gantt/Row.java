/*
 * Packs tasks into lanes so that no two tasks in a lane overlap, using the first lane with room
 * and adding a lane otherwise; the chart fills their bars with this row's colour.
 */
package ds.chart.gantt;

import java.awt.Color;
import java.util.ArrayList;

public final class Row
{
    /**
     * Holds Lane objects in drawing order.
     */
    public ArrayList lanes = new ArrayList();
    public Color color = Color.blue;

    public final Lane getLane(int laneNum)
    {
        return (Lane) lanes.get(laneNum);
    }

    /**
     * Overlap is inclusive, so touching endpoints clash: with lane 0 holding 0..10, a task 5..15
     * or 10..20 opens lane 1, while 11..20 joins lane 0.
     */
    public final Task addTask(long startTime, long endTime, String label, long reference)
    {
        Task newTask = new Task(startTime, endTime, label, reference);

        for(int laneNum = 0; laneNum < lanes.size(); ++laneNum)
        {
            Lane lane = getLane(laneNum);

            /* Determine if new task overlaps any existing task in this lane */
            boolean taskOverlaps = false;

            long lowTime = newTask.start;
            long highTime = newTask.end;

            for(int taskNum = 0; taskNum < lane.tasks.size(); ++taskNum)
            {
                Task task = lane.getTask(taskNum);

                if(task.start <= highTime && task.end >= lowTime)
                {
                    taskOverlaps = true;
                    break;
                }
            }

            if(!taskOverlaps)
            {
                lane.add(newTask);
                return newTask;
            }
        }

        /* Add the task to a new lane */
        Lane newLane = new Lane();
        newLane.add(newTask);
        lanes.add(newLane);

        return newTask;
    }
}
