/*
 * Builds landscape contexts for a location at a UTC time, with a weather record written to a
 * temporary server folder, and checks what the context derives. These are light and air cover,
 * color transforms by distance, merged change deltas, thunder and local New Year dates. context
 * writes the record and applies a moment model at the location's local time. It then wraps the
 * model in a LandscapeContext on a renderer without a view and applies it once, so light and air
 * are computed before a test reads them.
 */
package yo.lib.gl.stage.landscape.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;
import yo.lib.mp.model.location.moment.MomentModelDelta;

@RunWith(RobolectricTestRunner.class)
public class LandscapeContextTest {
    /**
     * Months are zero-based, as the December cases below pass 11; this is 12:00 UTC on a day of
     * month index 5.
     */
    private static final long NOON = MomentUtil.dateToTime(2024, 5, 21) + 12 * MomentUtil.HOUR_MS;
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getRoot().getPath()));
    }

    /**
     * A context of a location at a UTC time, with the current weather of the record (JSON).
     */
    private LandscapeContext context(String locationId, long utc, String weather) throws Exception {
        File file = new File(server.getRoot(), "weather/" + locationId + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"current\": " + weather + "}").getBytes());
        Location location = new Location(new LocationManager(), "test");
        location.select(locationId, null);
        MomentModel model = new MomentModel(location, "test");
        model.moment.setLocalTime(MomentUtil.toLocalTime(utc, model.moment.getTimeZone()));
        model.apply();
        // The null third argument leaves the context without a sound manager, which the thunder
        // test relies on.
        LandscapeContext context = new LandscapeContext(new AppGlRenderer(null, "test"), model, null);
        context.apply();
        return context;
    }

    @Test
    public void lightAndAirFollowSunAndWeather() throws Exception {
        LandscapeContext day = context("2643743", NOON, "{\"clouds\": \"clear\"}");
        // Twelve hours after NOON is midnight UTC, so it is dark for a human.
        LandscapeContext night = context("2643743", NOON + 12 * MomentUtil.HOUR_MS, "{\"clouds\": \"clear\"}");
        LandscapeContext storm = context("2643743", NOON, "{\"clouds\": \"overcast\", \"thunder\": true,"
                + " \"precipitation\": {\"type\": \"rain\"}, \"visibility\": 1000}");
        assertFalse(day.light.isDarkForHuman());
        assertTrue(night.light.isDarkForHuman());
        float dayLum = day.light.findAmbientLightLuminance();
        // Luminance falls from the clear day to the storm and again to the clear night.
        assertTrue(storm.light.findAmbientLightLuminance() < dayLum);
        assertTrue(night.light.findAmbientLightLuminance() < storm.light.findAmbientLightLuminance());
        // Clean air is half covered at 7 km; mist of 1 km visibility covers it nearly all.
        assertEquals(0.5f, day.air.distanceAirAlpha(7000), 0.01f);
        // Air cover depends on visibility: the storm's air reaches 0.5 at 1000 m, as clear air
        // does at 7000 m.
        assertEquals(0.5f, storm.air.distanceAirAlpha(1000), 0.01f);

        // Near objects take the ambient light; far ones the air's cover.
        float[] v = new float[8];
        day.findColorTransform(v, 0);
        // At distance 0 the multiplier is the red byte of the ambient light over 256, and nothing
        // is added from the air.
        assertEquals((day.light.getAmbientLightColor() >> 16) / 256f, v[0], 0.01f);
        assertEquals(0, v[4], 0.01f);
        float near = v[0];
        day.findColorTransform(v, 7000);
        // At 7000 m the cover is 0.5: the multiplier halves and the addition is half the air's red
        // over 255.
        assertEquals(0.5f, v[0] / near, 0.02f);
        assertEquals(0.5f * (day.air.color >> 16) / 255f, v[4], 0.02f);
    }

    @Test
    public void mergedDeltaKeepsWeatherAndDay() throws Exception {
        LandscapeContext context = context("2643743", NOON, "{\"clouds\": \"clear\"}");
        LandscapeContextDelta[] got = new LandscapeContextDelta[1];
        // The listener keeps the last delta it was sent.
        context.onChange.add((Event e) -> got[0] = (LandscapeContextDelta) ((DataEvent) e).data);
        MomentModelDelta weather = new MomentModelDelta();
        weather.weather = true;
        weather.day = true;
        context.momentModel.onChange.dispatch(new DataEvent(Event.changeType(), weather));
        // The second delta is empty; merging must not clear the weather and day flags set by the
        // first.
        context.momentModel.onChange.dispatch(new DataEvent(Event.changeType(), new MomentModelDelta()));
        // The merged delta is sent on apply.
        context.apply();
        assertTrue(got[0].weather && got[0].day);
    }

    @Test
    public void thunderFlashesWithoutSoundManager() throws Exception {
        LandscapeContext context = context("2643743", NOON, "{\"clouds\": \"overcast\", \"thunder\": true}");
        int before = context.light.getOvercastSheetLightColor();
        int[] bolts = new int[1];
        context.thunder.onStart.add((rs.lib.mp.event.EventListener<yo.lib.gl.stage.landscape.context.thunder.ThunderboltEvent>) e -> bolts[0]++);
        // Twenty seconds with play off must start no bolt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, bolts[0]);
        context.setPlay(true);
        float maxPower = 0;
        // Steps 100 ms at a time, up to 200 steps (20 s), until the thunder has any power.
        for (int i = 0; i < 200 && maxPower == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            maxPower = Math.max(maxPower, context.thunder.getPower());
        }
        assertTrue(maxPower >= 0.4f);
        // A flash brightens the overcast sheet light above its value before playing.
        assertTrue(ColorUtils.luminance(context.light.getOvercastSheetLightColor()) > ColorUtils.luminance(before));
        context.setPlay(false);
        // Stopping play brings the thunder power back to 0.
        assertEquals(0, context.thunder.getPower(), 0);
    }

    @Test
    public void newYearDatesAreLocal() throws Exception {
        // 2023-12-17 15:00 UTC is already the 18th in Sydney (UTC+10).
        LandscapeContext sydney = context("2147714", MomentUtil.dateToTime(2023, 11, 17) + 15 * MomentUtil.HOUR_MS, "{}");
        // Garlands show from the local 18th: the same UTC moment is the 18th in Sydney but still
        // the 17th in London.
        assertTrue(sydney.newYearMonitor.toShowGarlands());
        LandscapeContext london = context("2643743", MomentUtil.dateToTime(2023, 11, 17) + 15 * MomentUtil.HOUR_MS, "{}");
        assertFalse(london.newYearMonitor.toShowGarlands());
    }
}
