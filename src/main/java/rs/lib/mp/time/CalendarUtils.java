package rs.lib.mp.time;

public final class CalendarUtils {
    private CalendarUtils() {
    }

    /**
     * A UTC calendar set to now.
     */
    public static MomentCalendar create() {
        MomentCalendar c = new MomentCalendar();
        c.setTimeInMillis(MomentUtil.now());
        return c;
    }
}
