package yo.host;

import java.util.Random;

import kit.core.json.JsonUtil;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Timer;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.LocationManager;

/**
 * Which landscape shows for a location. The selection of a location is the option
 * "landscapes/&lt;location id&gt;": a landscape id or "#random" (default: {@link #DEFAULT_ID});
 * "#random" shows the landscape of the random controller, which changes it every half hour.
 */
public class LandscapeManager {
    public static final String DEFAULT_ID = "com.yowindow.valley";
    public static final String RANDOM = "#random";
    public final RandomController randomController = new RandomController();
    private final LocationManager locationManager;

    public LandscapeManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * The landscape selection of a location id (may be "#home").
     */
    public String findLandscapeSelection(String locationId) {
        String id = locationManager.resolveId(locationId);
        return JsonUtil.getString(JsonUtil.findJson(Options.getRead().getJson(), "landscapes"), id, DEFAULT_ID);
    }

    public String findLandscapeIdForLocation(String locationId) {
        return resolveLandscapeId(findLandscapeSelection(locationId));
    }

    /**
     * The landscape id a selection stands for; null stands for the default.
     */
    public String resolveLandscapeId(String selection) {
        if (RANDOM.equals(selection)) {
            randomController.start();
            return randomController.currentId;
        }
        return selection != null ? selection : DEFAULT_ID;
    }

    public static class RandomController {
        private static final String[] IDS = {"com.yowindow.sky", "com.yowindow.ocean", "com.yowindow.seaside", "com.yowindow.valley",
                "com.yowindow.airport", "com.yowindow.oriental"};
        public final Signal<Event> onChange = new Signal<>();
        public String currentId;
        private final Random random = new Random();
        private Timer timer;

        /**
         * Picks a landscape when there is none yet and starts changing it every half hour.
         */
        public void start() {
            if (currentId == null) {
                currentId = IDS[random.nextInt(IDS.length)];
            }
            if (timer == null) {
                // On the main thread, which outlives the thread of any wallpaper engine.
                timer = new Timer(30 * 60000L, 0, Threads.getMain());
                timer.onTick.add((EventListener<Event>) e -> next());
                timer.start();
            }
        }

        private void next() {
            String id = currentId;
            while (id.equals(currentId)) {
                id = IDS[random.nextInt(IDS.length)];
            }
            currentId = id;
            onChange.dispatch(new Event(Event.changeType()));
        }
    }
}
