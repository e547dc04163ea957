package yo.lib.mp.model.location;

import java.util.Objects;

import rs.lib.mp.RunnableTask;
import rs.lib.mp.Threads;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;
import yo.lib.mp.model.location.moment.Astro;
import yo.lib.mp.model.location.weather.LocationWeather;

/**
 * The place a view shows: a location id (maybe "#home"), the id it resolves to, its info and its
 * weather. onChange gets a {@link DataEvent} with a {@link LocationDelta}. A location selected as
 * "#home" follows the home location when it changes.
 */
public class Location {
    public final Signal<DataEvent> onChange = new Signal<>();
    public final LocationWeather weather = new LocationWeather();
    /**
     * For sun positions at any time; MomentModel keeps the ones of its moment.
     */
    public final Astro sunCalculator = new Astro();
    private final LocationManager manager;
    private final String name;
    private final ThreadController threadController = Threads.currentOrMain();
    private String id;
    private String resolvedId;
    private LocationInfo info;
    private final EventListener<Event> onHomeChange = e -> {
        if (LocationManager.HOME.equals(id)) {
            select(id, null);
        }
    };

    public Location(LocationManager manager, String name) {
        this.manager = manager;
        this.name = name;
        manager.onChange.add(onHomeChange);
    }

    /**
     * Selects the location id, loads its info and weather, tells onChange, then runs callback
     * (may be null).
     */
    public void select(String id, RunnableTask callback) {
        String resolvedId = manager.resolveId(id);
        LocationInfo info = resolvedId == null ? null : LocationManager.get(resolvedId);
        LocationDelta delta = new LocationDelta();
        delta.switched = !Objects.equals(resolvedId, this.resolvedId);
        delta.positionChanged = info == null || this.info == null || info.coordinates.latitude != this.info.coordinates.latitude
                || info.coordinates.longitude != this.info.coordinates.longitude;
        delta.directionChanged = info == null || this.info == null || info.coordinates.direction != this.info.coordinates.direction;
        boolean changed = delta.switched || !Objects.equals(id, this.id);
        this.id = id;
        this.resolvedId = resolvedId;
        this.info = info;
        weather.load(resolvedId);
        if (changed) {
            onChange.dispatch(new DataEvent(Event.changeType(), delta));
        }
        if (callback != null) {
            callback.run();
        }
    }

    public String getId() {
        return id;
    }

    public String getResolvedId() {
        return resolvedId;
    }

    public LocationInfo getInfo() {
        return info;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public void dispose() {
        manager.onChange.remove(onHomeChange);
    }

    @Override
    public String toString() {
        return "Location " + name + ", id=" + id + ", resolvedId=" + resolvedId;
    }
}
