package ds.chart.gantt;

import java.util.Date;
import java.util.EventListener;

/**
 * The chart calls markerStartChanged/markerEndChanged; listeners may implement those or their
 * other names startDateSelected/endDateSelected.
 */
public interface DateRangeListener extends EventListener
{
    default void markerStartChanged(Date newDate)
    {
        startDateSelected(newDate);
    }

    default void markerEndChanged(Date newDate)
    {
        endDateSelected(newDate);
    }

    default void startDateSelected(Date date)
    {
    }

    default void endDateSelected(Date date)
    {
    }
}
