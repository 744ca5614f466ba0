package ds.util;

import ds.util.locale.DateFormats;

import java.text.DateFormat;
import java.util.Date;

/**
 * A Date whose text is the localized date and time.
 */
public class DateTime extends Date {

    public DateTime() {
        super();
    }

    public String toString() {
        return DateFormats.forStyle(DateFormat.MEDIUM, DateFormat.MEDIUM).format(this);
    }
}
