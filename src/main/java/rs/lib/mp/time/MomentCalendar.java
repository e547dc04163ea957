package rs.lib.mp.time;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A calendar in UTC, or in a zone given by its offset.
 */
public class MomentCalendar extends GregorianCalendar {
    public MomentCalendar() {
        super(TimeZone.getTimeZone("UTC"));
    }

    public void setTimeZoneOffset(long offsetMs) {
        setTimeZone(new SimpleTimeZone((int) offsetMs, "offset"));
    }

    /**
     * Sets the time of day, seconds to 0.
     */
    public void setHourMinute(int hour, int minute) {
        set(HOUR_OF_DAY, hour);
        set(MINUTE, minute);
        set(SECOND, 0);
        set(MILLISECOND, 0);
    }
}
