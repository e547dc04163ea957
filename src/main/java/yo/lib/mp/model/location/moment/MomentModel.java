/*
 * Keeps astro, day and weather in step with a moment and a location by collecting change flags
 * from listeners into one pending delta, which apply() processes and dispatches. Moment and
 * weather listeners only mark the delta; the location listener and the one-minute timer tick also
 * call apply(). apply() clears the pending delta before updating and dispatching, so changes
 * raised during dispatch collect in a new one. dispose() stops the timer and removes all four
 * listeners the constructor added.
 */
package yo.lib.mp.model.location.moment;

import java.util.List;

import app.core.model.weather.state.ForecastInterval;
import moment.model.MomentModelState;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.Timer;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationDelta;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.weather.ForecastWeather;
import yo.lib.mp.model.location.weather.LocationWeather;

/**
 * A location at a moment: the sun and moon (astro), the local day and the weather there and
 * then. Changes of the moment, the location or its weather are gathered into a
 * {@link MomentModelDelta}; apply() brings the model up to date and dispatches onChange with a
 * DataEvent holding the delta. Once a minute the weather is read again, and a live moment
 * follows the clock.
 */
public class MomentModel {
    public final Location location;
    public final Moment moment = new Moment();
    public final Astro astro = new Astro();
    public final Day day = new Day();
    public final MomentModelState weather = new MomentModelState();
    public final Signal<DataEvent> onChange = new Signal<>();
    private final String name;
    private final Timer timer = new Timer(60000);
    private MomentModelDelta delta;
    private MomentModelState weatherFrom;
    private MomentModelState weatherTo;
    private float weatherPhase;

    private final EventListener<Event> onMomentChange = e -> requestDelta().moment = true;
    private final EventListener<DataEvent> onLocationChange = e -> {
        LocationInfo info = getLocation().getInfo();
        // A null info keeps the previous time zone; otherwise the zone is set before apply(), so
        // the day is computed in it.
        if (info != null) {
            moment.setTimeZone(info.getTimeZone());
        }
        MomentModelDelta delta = requestDelta();
        delta.all = true;
        // The location's onChange must carry a LocationDelta as data, or this cast throws.
        delta.locationDelta = (LocationDelta) e.data;
        apply();
    };
    private final EventListener<Event> onWeatherChange = e -> requestDelta().weather = true;
    private final EventListener<Event> onTick = e -> {
        // A fixed moment keeps its time, so only a live one is marked on each tick.
        if (moment.isLive()) {
            requestDelta().moment = true;
        }
        // load() returns early when the text is unchanged, so the minute reload usually dispatches
        // nothing.
        getLocation().weather.load(getLocation().getResolvedId());
        apply();
    };

    public MomentModel(Location location, String name) {
        this.location = location;
        this.name = name;
        LocationInfo info = location.getInfo();
        if (info != null) {
            moment.setTimeZone(info.getTimeZone());
        }
        moment.apply();
        moment.onChange.add(onMomentChange);
        location.onChange.add(onLocationChange);
        location.weather.onChange.add(onWeatherChange);
        timer.onTick.add(onTick);
        timer.start();
        // Computes the initial state without dispatching: the delta is filled, then dropped, so
        // the first apply() reports only later changes.
        invalidate();
        update(delta);
        delta = null;
    }

    public Location getLocation() {
        return location;
    }

    public Moment getMoment() {
        return moment;
    }

    public Astro getAstro() {
        return astro;
    }

    public Day getDay() {
        return day;
    }

    public MomentModelState getWeather() {
        return weather;
    }

    /**
     * No view here shows the moment model enlarged.
     */
    public boolean isEnlarged() {
        return false;
    }

    public void invalidate() {
        requestDelta().all = true;
    }

    public void apply() {
        moment.apply();
        MomentModelDelta delta = this.delta;
        if (delta == null) {
            return;
        }
        // Cleared before update() and dispatch, so listeners that change the model start a new
        // delta for a later apply().
        this.delta = null;
        update(delta);
        onChange.dispatch(new DataEvent(Event.changeType(), delta));
    }

    public void dispose() {
        timer.dispose();
        timer.onTick.remove(onTick);
        moment.onChange.remove(onMomentChange);
        location.onChange.remove(onLocationChange);
        location.weather.onChange.remove(onWeatherChange);
    }

    private MomentModelDelta requestDelta() {
        if (delta == null) {
            delta = new MomentModelDelta();
        }
        return delta;
    }

    private void update(MomentModelDelta delta) {
        LocationInfo info = location.getInfo();
        if (info != null) {
            astro.update(moment.getTime(), info.coordinates);
            // True only when the day number or the LocationInfo changed; with no info, astro and
            // day keep their last state.
            if (day.update(moment.getTimeMs(), info)) {
                delta.day = true;
            }
        }
        if (updateWeather()) {
            delta.weather = true;
        }
    }

    /**
     * The weather at the moment: the current weather for a live moment (while there is one), else
     * the forecast interval holding the moment, going over to the next interval through it.
     */
    private boolean updateWeather() {
        LocationWeather locationWeather = location.weather;
        ForecastWeather forecast = locationWeather.forecast;
        List<ForecastInterval> intervals = forecast.getIntervals();
        long time = moment.getTime();
        int i = forecast.findIntervalIndex(time);
        MomentModelState from = locationWeather.current.isValid() ? locationWeather.current.weather : null;
        // Current weather seeds both ends; with no holding interval, from equals to and phase
        // stays 0.
        MomentModelState to = from;
        float phase = 0;
        if (i != -1) {
            ForecastInterval interval = intervals.get(i);
            // The last interval blends into itself, so its weather holds to its end.
            to = i + 1 < intervals.size() ? intervals.get(i + 1).getWeather() : interval.getWeather();
            // Start 0, end 3600000 and time 900000 give phase 0.25.
            phase = (time - interval.getStart()) / (float) (interval.getEnd() - interval.getStart());
            if (from == null || !moment.isLive()) {
                from = interval.getWeather();
            }
        }
        // States compare by reference; a forecast reload builds new intervals, so their states
        // count as changed.
        boolean changed = from != weatherFrom || to != weatherTo || phase != weatherPhase;
        weatherFrom = from;
        weatherTo = to;
        weatherPhase = phase;
        weather.assign(from, to, phase);
        // Taken from the holding interval alone, unblended, and NaN when there is none.
        weather.wind.fallbackSpeed.setValue(i != -1 ? intervals.get(i).getWeather().wind.speed.getValue() : Float.NaN);
        return changed;
    }

    @Override
    public String toString() {
        return "MomentModel " + name + ", " + location;
    }
}
