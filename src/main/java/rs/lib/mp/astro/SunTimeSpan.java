package rs.lib.mp.astro;

/**
 * Sunrise and sunset of a day, in local hours (13.5 is half past one p.m.); NaN when the sun does
 * not rise or set that day.
 */
public class SunTimeSpan {
    private double sunrise = Double.NaN;
    private double sunset = Double.NaN;

    public double getSunrise() {
        return sunrise;
    }

    public double getSunset() {
        return sunset;
    }

    public void set(double sunrise, double sunset) {
        this.sunrise = sunrise;
        this.sunset = sunset;
    }
}
