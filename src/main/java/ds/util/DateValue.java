package ds.util;

import ds.util.locale.DateFormats;

import java.text.DateFormat;
import java.util.Date;

/**
 * A point in time as a table cell: sorts by time, shows as localized date and time.
 */
public final class DateValue implements Comparable {

    private final long time;

    public DateValue(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int compareTo(Object o) {
        long other = ((DateValue) o).time;
        return time < other ? -1 : (time == other ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof DateValue && ((DateValue) o).time == time;
    }

    public int hashCode() {
        return (int) (time ^ (time >>> 32));
    }

    public String toString() {
        return DateFormats.forStyle(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(time));
    }
}
