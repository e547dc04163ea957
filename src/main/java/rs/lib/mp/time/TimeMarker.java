/*
 * A labelled schedule entry holding from the given local hour on.
 */
package rs.lib.mp.time;

public class TimeMarker extends ScheduleEntry {
    public TimeMarker(float hour, String label) {
        super(hour, label);
    }
}
