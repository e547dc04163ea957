package rs.lib.mp.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time arithmetic on ms. Calendar fields (hour, day, month) are read in UTC, so a local time is a
 * UTC time shifted by the zone offset ({@link #toLocalTime}). 0 stands for an unset time.
 */
public final class MomentUtil {
    public static final long HOUR_MS = 3600000L;
    public static final long DAY_MS = 24 * HOUR_MS;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private MomentUtil() {
    }

    /**
     * The one clock of the program: the system's real time.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean isUnset(long time) {
        return time == 0L;
    }

    /**
     * ms offset of a time zone given in hours.
     */
    public static long timeZoneOffset(float timeZone) {
        return Math.round(timeZone * (double) HOUR_MS);
    }

    public static long toLocalTime(long utc, long offsetMs) {
        return utc + offsetMs;
    }

    public static long toLocalTime(long utc, float timeZone) {
        return utc + timeZoneOffset(timeZone);
    }

    /**
     * The UTC time of a local time in the given zone.
     */
    public static long applyTimeZone(long local, float timeZone) {
        return local - timeZoneOffset(timeZone);
    }

    public static long localNow(float timeZone) {
        return toLocalTime(now(), timeZone);
    }

    public static long dayStart(long time) {
        return time - Math.floorMod(time, DAY_MS);
    }

    /**
     * Day number since 1970-01-01.
     */
    public static long getDay(long time) {
        return Math.floorDiv(time, DAY_MS);
    }

    /**
     * Whole days from time2 to time1 (negative when time1 is earlier).
     */
    public static long daysBetween(long time1, long time2) {
        return Math.floorDiv(time1 - time2, DAY_MS);
    }

    /**
     * The time of the given (fractional) hour on the day of time.
     */
    public static long getTimeForHour(long time, float hour) {
        return dayStart(time) + Math.round(hour * (double) HOUR_MS);
    }

    /**
     * Hour of the day with its fraction, for example 13.5 at half past one.
     */
    public static float getHours(long time) {
        return Math.floorMod(time, DAY_MS) / (float) HOUR_MS;
    }

    /**
     * Minute of the hour with its fraction.
     */
    public static float getMinutes(long time) {
        return Math.floorMod(time, HOUR_MS) / 60000f;
    }

    /**
     * Second of the minute with its fraction.
     */
    public static float getSeconds(long time) {
        return Math.floorMod(time, 60000L) / 1000f;
    }

    /**
     * Month, 0 for January.
     */
    public static int getMonth(long time) {
        return calendar(time).get(Calendar.MONTH);
    }

    /**
     * The time of a date; month 0 is January.
     */
    public static long dateToTime(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /**
     * -1, 0 or 1 as time1 is before, on or after time2; without withYear only the month and the
     * day of the month count.
     */
    public static int compare(long time1, long time2, boolean withYear) {
        if (withYear) {
            return Long.compare(time1, time2);
        }
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        int d1 = c1.get(Calendar.MONTH) * 32 + c1.get(Calendar.DAY_OF_MONTH);
        int d2 = c2.get(Calendar.MONTH) * 32 + c2.get(Calendar.DAY_OF_MONTH);
        return Integer.compare(d1, d2);
    }

    public static String format(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(UTC);
        return f.format(new Date(time));
    }

    private static Calendar calendar(long time) {
        GregorianCalendar c = new GregorianCalendar(UTC);
        c.setTimeInMillis(time);
        return c;
    }
}
