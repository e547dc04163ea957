/*
 * Pairs a fixed time span with a weather state that callers fill in place. getWeather returns the
 * same mutable object each time.
 */
package app.core.model.weather.state;

import moment.model.MomentModelState;

/**
 * The forecast weather from start to end (UTC ms).
 */
public class ForecastInterval {
    private final long start;
    private final long end;
    private final MomentModelState weather = new MomentModelState();

    public ForecastInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public MomentModelState getWeather() {
        return weather;
    }
}
