package yo.lib.gl.stage.landscape.monitors;

import rs.lib.mp.time.MomentUtil;

/**
 * Date markers of the new-year season, compared by month and day only
 * (MomentUtil.compare(time, marker, false)).
 */
public final class NewYear {
    public static final long CHRISTMAS_START = MomentUtil.dateToTime(2000, 11, 18);
    public static final long NY_END = MomentUtil.dateToTime(2000, 0, 10);
    /**
     * Countries of the former USSR keep the decorations to the old new year.
     */
    public static final long CIS_NY_END = MomentUtil.dateToTime(2000, 0, 14);
    public static final long AVERAGE_SUMMER_START = MomentUtil.dateToTime(2000, 5, 1);

    private NewYear() {
    }
}
