/*
 * Checks that a moment model built for a place and a UTC instant derives sun altitude, moon phase,
 * season, holidays and weather from them. Before each test the options point the server directory
 * at a temporary folder, where a weather file can be written for the model to read. model selects
 * the place on a fresh location manager, sets the moment to the UTC instant's local time in the
 * place's zone and applies it.
 */
package yo.lib.mp.model.location.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import moment.model.MomentModelState;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.MomentUtil;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class MomentModelTest {
    /**
     * One hour in milliseconds, added to the start of a date to reach a given UTC hour.
     */
    private static final long H = MomentUtil.HOUR_MS;
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getRoot().getPath()));
    }

    private static MomentModel model(String locationId, long utc) {
        Location location = new Location(new LocationManager(), "test");
        location.select(locationId, null);
        MomentModel model = new MomentModel(location, "test");
        // The UTC instant is turned into local time first, since the moment is set through its
        // local time.
        model.moment.setLocalTime(MomentUtil.toLocalTime(utc, model.moment.getTimeZone()));
        model.apply();
        return model;
    }

    @Test
    public void sunAndMoonFollowTimeAndPlace() {
        long solstice = MomentUtil.dateToTime(2024, 5, 21);
        // Month 5 is June in these zero-based calls; at 12:00 UTC on the solstice London's sun
        // stands near 62 degrees and at 00:00 UTC near −15, each within one degree.
        assertEquals(62, model("2643743", solstice + 12 * H).astro.position.sun.altitude, 1);
        assertEquals(-15, model("2643743", solstice).astro.position.sun.altitude, 1);
        // Full moon 2024-01-25 17:54 UTC, new moon 2024-01-11 11:57 UTC.
        assertTrue(model("2643743", MomentUtil.dateToTime(2024, 0, 25) + 18 * H).astro.current().phase > 0.99);
        assertTrue(model("2643743", MomentUtil.dateToTime(2024, 0, 11) + 12 * H).astro.current().phase < 0.01);
    }

    @Test
    public void seasonDependsOnHemisphere() {
        long january = MomentUtil.dateToTime(2024, 0, 15);
        assertEquals("winter", model("2643743", january).day.getSeasonId());
        // 2147714 has summer in January, so the season follows the hemisphere, not the month
        // alone.
        assertEquals("summer", model("2147714", january).day.getSeasonId());
        assertTrue(model("524901", MomentUtil.dateToTime(2024, 5, 12)).day.isHoliday(Day.NATIONAL));
    }

    @Test
    public void weatherFileReachesState() throws Exception {
        File file = new File(server.getRoot(), "weather/2643743.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"current\": {\"temperature\": 21, \"clouds\": \"clear\", \"wind\": {\"speed\": 3, \"direction\": 90}},"
                + "\"forecast\": [{\"start\": \"2024-06-21T12:00:00Z\", \"end\": \"2024-06-21T18:00:00Z\", \"temperature\": 10, \"clouds\": \"overcast\","
                + " \"precipitation\": {\"type\": \"rain\", \"intensity\": \"heavy\"}, \"thunder\": true},"
                + "{\"start\": \"2024-06-21T18:00:00Z\", \"end\": \"2024-06-22T00:00:00Z\", \"temperature\": 20, \"clouds\": \"clear\"}]}").getBytes());
        // 15:00 UTC falls halfway through the 12:00–18:00 forecast interval, so the temperature 15
        // is 10 + 0.5 × (20 − 10) toward the next interval, overcast is likewise 0.5, and rain and
        // thunder come from the interval itself.
        MomentModel model = model("2643743", MomentUtil.dateToTime(2024, 5, 21) + 15 * H);
        MomentModelState weather = model.weather;
        assertEquals(15, weather.temperature.getValue(), 0.01);
        assertTrue(weather.sky.precipitation.isRain() && weather.sky.thunder.isActive());
        assertEquals("overcast", weather.clouds.current.getValue());
        assertEquals("clear", weather.clouds.next.getValue());
        assertEquals(0.5f, weather.sky.getOvercast(), 0.01);

        boolean[] weatherDelta = new boolean[1];
        // weather is the same state object after the switch, so the model updates it in place; the
        // delta's weather flag records that it changed.
        model.onChange.add((EventListener<DataEvent>) e -> weatherDelta[0] = ((MomentModelDelta) e.data).weather);
        // Going live takes the file's current block instead of the forecast: 21 degrees, wind
        // speed 3 and no precipitation.
        model.moment.setLive(true);
        model.apply();
        assertTrue(weatherDelta[0]);
        assertEquals(21, weather.temperature.getValue(), 0);
        assertEquals(3, weather.wind.speed.getValue(), 0);
        assertFalse(weather.sky.precipitation.hasPrecipitation());
    }
}
