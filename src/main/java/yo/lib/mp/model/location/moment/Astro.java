package yo.lib.mp.model.location.moment;

import rs.lib.mp.time.MomentUtil;
import yo.lib.mp.model.location.LocationInfo.Coordinates;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * Sun and moon positions and the moon phase for a time (UTC ms) and a place, by the low-precision
 * formulas of the Astronomical Almanac (sun about 0.01 degree, moon about 1 degree).
 */
public class Astro {
    private static final double EPOCH_J2000_MS = 946728000000.0;
    public final SunMoonState position = new SunMoonState();
    private final MoonPhase moonPhase = new MoonPhase();
    private long time;

    /**
     * The moon phase at the last update.
     */
    public MoonPhase current() {
        return moonPhase;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The sun's position at the time given to {@link #setTime}.
     */
    public Position getSunPosition(Coordinates coordinates) {
        Position p = new Position();
        double d = days(time);
        horizontal(sun(d), d, coordinates, p);
        return p;
    }

    void update(long time, Coordinates coordinates) {
        this.time = time;
        double d = days(time);
        double[] sun = sun(d);
        double[] moon = moon(d);
        horizontal(sun, d, coordinates, position.sun);
        horizontal(moon, d, coordinates, position.moon);
        double dRa = sun[0] - moon[0];
        double cosElongation = sin(sun[1]) * sin(moon[1]) + cos(sun[1]) * cos(moon[1]) * cos(dRa);
        moonPhase.phase = (1 - cosElongation) / 2;
        double chi = atan2(cos(sun[1]) * sin(dRa), sin(sun[1]) * cos(moon[1]) - cos(sun[1]) * sin(moon[1]) * cos(dRa));
        moonPhase.angle = (toDegrees(chi) + 360) % 360;
    }

    private static double days(long time) {
        return (time - EPOCH_J2000_MS) / MomentUtil.DAY_MS;
    }

    private static double obliquity(double d) {
        return toRadians(23.439 - 0.0000004 * d);
    }

    /**
     * Right ascension and declination (radians) of the sun, d days from J2000.
     */
    private static double[] sun(double d) {
        double g = toRadians(357.528 + 0.9856003 * d);
        double lambda = toRadians(280.460 + 0.9856474 * d + 1.915 * sin(g) + 0.020 * sin(2 * g));
        double e = obliquity(d);
        return new double[]{atan2(cos(e) * sin(lambda), cos(lambda)), asin(sin(e) * sin(lambda))};
    }

    /**
     * Right ascension and declination (radians) of the moon, d days from J2000.
     */
    private static double[] moon(double d) {
        double m = toRadians(134.963 + 13.064993 * d);
        double lambda = toRadians(218.316 + 13.176396 * d + 6.289 * sin(m));
        double beta = toRadians(5.128 * sin(toRadians(93.272 + 13.229350 * d)));
        double e = obliquity(d);
        double ra = atan2(sin(lambda) * cos(e) - tan(beta) * sin(e), cos(lambda));
        return new double[]{ra, asin(sin(beta) * cos(e) + cos(beta) * sin(e) * sin(lambda))};
    }

    private static void horizontal(double[] radec, double d, Coordinates c, Position p) {
        double lat = toRadians(c.latitude);
        double h = toRadians(280.46061837 + 360.98564736629 * d + c.longitude) - radec[0];
        p.altitude = toDegrees(asin(sin(lat) * sin(radec[1]) + cos(lat) * cos(radec[1]) * cos(h)));
        p.azimuth = (toDegrees(atan2(sin(h), cos(h) * sin(lat) - tan(radec[1]) * cos(lat))) + 540) % 360;
    }

    /**
     * Degrees; azimuth from north through east.
     */
    public static class Position {
        public double altitude = Double.NaN;
        public double azimuth = Double.NaN;

        @Override
        public String toString() {
            return "altitude=" + altitude + ", azimuth=" + azimuth;
        }
    }

    public static class SunMoonState {
        public final Position sun = new Position();
        public final Position moon = new Position();
    }

    public static class MoonPhase {
        /**
         * Lit part of the moon's disc, 0 (new) to 1 (full).
         */
        public double phase = Double.NaN;
        /**
         * Position angle of the lit limb, degrees from north through east.
         */
        public double angle = Double.NaN;
    }
}
