package rs.lib.mp.time;

/**
 * A day schedule of time events.
 */
public class Timeline extends DaySchedule<TimeEvent> {
}
