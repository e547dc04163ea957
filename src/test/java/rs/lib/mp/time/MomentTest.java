/*
 * Checks Moment's time zone handling and MomentUtil's date helpers. Months are zero-based:
 * dateToTime(2024, 0, 1) is New Year, and 11 is December.
 */
package rs.lib.mp.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MomentTest {
    @Test
    public void localTimeFollowsTheTimeZone() {
        Moment moment = new Moment();
        moment.setTimeZone(3);
        long localDay = MomentUtil.dateToTime(2024, 11, 24);
        // Setting a local time makes the moment not live. At zone +3, local 10:00 is 07:00
        // universal, which is what getTime returns.
        moment.setLocalTime(localDay + 10 * MomentUtil.HOUR_MS);
        assertFalse(moment.isLive());
        assertEquals(localDay + 7 * MomentUtil.HOUR_MS, moment.getTime());
        assertEquals(10f, moment.getLocalRealHour(), 0f);
        assertEquals(11, MomentUtil.getMonth(moment.getTimeMs()));

        moment.setLocalRealHour(13.5f);
        // getTimeMs is on the local axis, unlike getTime above, so 13.5 lands at 13:30 of the
        // local day.
        assertEquals(localDay + 13 * MomentUtil.HOUR_MS + 30 * 60000, moment.getTimeMs());
        int[] changes = new int[1];
        moment.onChange.add((rs.lib.mp.event.Event e) -> changes[0]++);
        moment.apply();
        // A second apply with nothing changed dispatches no change.
        moment.apply();
        assertEquals(1, changes[0]);
    }

    @Test
    public void compareWithoutYearAndDaysBetween() {
        long christmas2019 = MomentUtil.dateToTime(2019, 11, 25);
        long newYear2024 = MomentUtil.dateToTime(2024, 0, 1);
        // With false the year is ignored, so 25 Dec comes after 1 Jan and gives 1; with true the
        // 2019 date is earlier and gives −1.
        assertEquals(1, MomentUtil.compare(christmas2019, newYear2024, false));
        assertEquals(-1, MomentUtil.compare(christmas2019, newYear2024, true));
        // Without the year, hours are ignored too, so the same calendar day compares equal.
        assertEquals(0, MomentUtil.compare(christmas2019 + 5 * MomentUtil.HOUR_MS, MomentUtil.dateToTime(2030, 11, 25), false));

        long dec18 = MomentUtil.dateToTime(2024, 11, 18);
        // daysBetween floors: 2 days 5 hours later gives 2, and an hour earlier gives −1 rather
        // than 0.
        assertEquals(2, MomentUtil.daysBetween(dec18 + 2 * MomentUtil.DAY_MS + 5 * MomentUtil.HOUR_MS, dec18));
        assertEquals(-1, MomentUtil.daysBetween(dec18 - MomentUtil.HOUR_MS, dec18));
    }
}
