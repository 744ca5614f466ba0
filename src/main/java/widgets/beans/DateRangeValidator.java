package widgets.beans;

import java.util.Calendar;

/**
 * Decides which days a date picker accepts. This one accepts every day; subclasses narrow it.
 */
public class DateRangeValidator {

    public DateRangeValidator() {
    }

    public boolean accepts(Calendar calendar) {
        return true;
    }
}
