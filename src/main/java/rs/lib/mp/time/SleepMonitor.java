package rs.lib.mp.time;

/**
 * A day schedule of sleep markers.
 */
public class SleepMonitor extends DaySchedule<TimeMarker> {
    public SleepMonitor(Moment moment) {
        super(moment);
    }
}
