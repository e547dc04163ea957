/*
 * A named schedule entry that takes effect from the given local hour.
 */
package rs.lib.mp.time;

public class TimeEvent extends ScheduleEntry {
    public TimeEvent(float hour, String name) {
        super(hour, name);
    }
}
