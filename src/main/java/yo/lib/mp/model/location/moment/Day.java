/*
 * Derives the local calendar facts of a moment at a location and reuses them until the day number
 * or the LocationInfo instance changes. update() reads the place's local time through a UTC
 * calendar. It then sets the season, the holiday ids, the day-off flag and the sunrise and sunset
 * hours, the last by sampling the sun's altitude with its own Astro. The getters return held
 * objects that update() changes in place.
 */
package yo.lib.mp.model.location.moment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

import rs.lib.mp.astro.SunTimeSpan;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.MomentUtil;
import yo.lib.mp.model.location.LocationInfo;

/**
 * The local day of a moment at a place: season, holidays, day off, sunrise and sunset.
 */
public class Day {
    public static final int HALLOWEEN = 1;
    public static final int CHRISTMAS = 2;
    /**
     * St Valentine's day, when the heart lights.
     */
    public static final int VALENTINE = 3;
    public static final int EASTER = 4;
    /**
     * The national day of the place's country, when the flag is raised.
     */
    public static final int NATIONAL = 5;
    /**
     * Maps a country code to month * 100 + day; parseInt drops the leading zero, so "0503" becomes
     * 503, the same form update() builds.
     */
    private static final HashMap<String, Integer> NATIONAL_DAYS = new HashMap<>();
    private static final String[] NORTH_SEASONS = {"winter", "winter", "spring", "spring", "spring", "summer", "summer", "summer", "autumn", "autumn", "autumn", "winter"};

    static {
        String[] days = {"us", "0704", "fr", "0714", "ru", "0612", "de", "1003", "it", "0602", "ca", "0701", "au", "0126", "ua", "0824",
                "by", "0703", "kz", "1216", "pl", "0503", "es", "1012", "ch", "0801", "jp", "0211", "cn", "1001", "in", "0815", "br", "0907"};
        for (int i = 0; i < days.length; i += 2) {
            NATIONAL_DAYS.put(days[i], Integer.parseInt(days[i + 1]));
        }
    }

    private final HashSet<Integer> holidays = new HashSet<>();
    private final SunTimeSpan sunTimeSpan = new SunTimeSpan();
    private final Moment today = new Moment();
    private final Astro astro = new Astro();
    private String seasonId;
    private boolean dayOff;
    /**
     * Matches no real day number, so the first update() always computes.
     */
    private long dayNumber = Long.MIN_VALUE;
    private LocationInfo info;

    public String getSeasonId() {
        return seasonId;
    }

    public boolean isHoliday(int id) {
        return holidays.contains(id);
    }

    public boolean isDayOff() {
        return dayOff;
    }

    public SunTimeSpan getSunTimeSpan() {
        return sunTimeSpan;
    }

    /**
     * The time of day of the moment: a fixed Moment whose time is the ms since local midnight.
     */
    public Moment getToday() {
        return today;
    }

    /**
     * Takes the moment's local time at the place; true when the day changed.
     */
    boolean update(long localTime, LocationInfo info) {
        // Set before the unchanged-day check, so the time of day stays current on every call;
        // floorMod keeps negative times within 0 to DAY_MS - 1.
        today.setLocalTime(Math.floorMod(localTime, MomentUtil.DAY_MS));
        long dayNumber = MomentUtil.getDay(localTime);
        // info is compared by reference, so a new but equal LocationInfo still recomputes.
        if (dayNumber == this.dayNumber && info == this.info) {
            return false;
        }
        this.dayNumber = dayNumber;
        this.info = info;
        // localTime is already shifted to the place, so a UTC calendar yields the local date and
        // weekday without a second shift.
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(localTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);
        int monthDay = (month + 1) * 100 + date;
        // South of the equator the month moves six places: January (index 0) at latitude -30 reads
        // index 6, summer.
        seasonId = NORTH_SEASONS[info.coordinates.latitude >= 0 ? month : (month + 6) % 12];
        holidays.clear();
        if (monthDay == 1031) {
            holidays.add(HALLOWEEN);
        }
        // Parsed as isCis ? monthDay == 107 : (monthDay == 1224 || monthDay == 1225), so CIS
        // places get one Christmas day and others two.
        if (info.isCis() ? monthDay == 107 : monthDay == 1224 || monthDay == 1225) {
            holidays.add(CHRISTMAS);
        }
        if (monthDay == 214) {
            holidays.add(VALENTINE);
        }
        if (monthDay == easter(year, info.isCis())) {
            holidays.add(EASTER);
        }
        Integer nationalDay = NATIONAL_DAYS.get(info.getCountryCode());
        if (nationalDay != null && monthDay == nationalDay) {
            holidays.add(NATIONAL);
        }
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        dayOff = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY || isHoliday(CHRISTMAS) || isHoliday(NATIONAL);
        // localTime minus its time of day is local midnight; subtracting the zone offset gives the
        // UTC instant the sampling starts from.
        updateSunTimeSpan(localTime - Math.floorMod(localTime, MomentUtil.DAY_MS) - MomentUtil.timeZoneOffset(info.getTimeZone()), info);
        return true;
    }

    /**
     * Easter Sunday as month * 100 + day: Gregorian, or Orthodox (Julian date + 13 days, right for
     * 1900-2099).
     */
    private static int easter(int y, boolean orthodox) {
        if (orthodox) {
            int d = (19 * (y % 19) + 15) % 30;
            int e = (2 * (y % 4) + 4 * (y % 7) - d + 34) % 7;
            // d + e + 114 divided by 31 is the 1-based month, so 1 is subtracted for the
            // calendar's 0-based month, and the remainder plus 1 is the day; adding 13 days may
            // roll into the next month.
            GregorianCalendar c = new GregorianCalendar(y, (d + e + 114) / 31 - 1, (d + e + 114) % 31 + 1);
            c.add(Calendar.DAY_OF_MONTH, 13);
            return (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        }
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4;
        int g = (8 * b + 13) / 25;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 19 * l) / 433;
        return (h + l - 7 * m + 90) / 25 * 100 + (h + l - 7 * m + 33 * ((h + l - 7 * m + 90) / 25) + 19) % 32;
    }

    /**
     * Finds where the sun's centre crosses -0.833 degrees (refraction and radius) in 10-minute
     * steps from local midnight (UTC ms), interpolating between steps.
     */
    private void updateSunTimeSpan(long midnight, LocationInfo info) {
        final int step = 10;
        double sunrise = Double.NaN;
        double sunset = Double.NaN;
        double previous = Double.NaN;
        for (int minute = 0; minute <= 24 * 60; minute += step) {
            astro.setTime(midnight + minute * 60000L);
            // Adding 0.833 puts the threshold at zero, so a sign change between samples marks a
            // crossing.
            double altitude = astro.getSunPosition(info.coordinates).altitude + 0.833;
            if (minute > 0 && (previous < 0) != (altitude < 0)) {
                // Interpolates back from this sample: previous -0.5 at minute 360 and altitude 1.5
                // at 370 give 370 - 10 * 1.5 / 2 = 362.5 minutes, about 6.04 hours.
                double hour = (minute - step * altitude / (altitude - previous)) / 60;
                // Keeps only the first rise and the first set; with no crossing in the day both
                // stay NaN in the span.
                if (altitude >= 0 && Double.isNaN(sunrise)) {
                    sunrise = hour;
                } else if (altitude < 0 && Double.isNaN(sunset)) {
                    sunset = hour;
                }
            }
            previous = altitude;
        }
        sunTimeSpan.set(sunrise, sunset);
    }
}
