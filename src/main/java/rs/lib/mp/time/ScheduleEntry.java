package rs.lib.mp.time;

import rs.lib.mp.event.Event;

/**
 * A value that holds from a local hour of the day on; a schedule dispatches the entry (an event
 * of that value's type) when its value takes over.
 */
public class ScheduleEntry extends Event {
    public final float hour;
    public final String value;

    public ScheduleEntry(float hour, String value) {
        super(value);
        this.hour = hour;
        this.value = value;
    }
}
