/*
 * Builds the airport landscape by hand on a Robolectric GL renderer and checks its lights, beacon,
 * Halloween pumpkin and chimney smoke against the hour, temperature and wind. Tests first write a
 * weather file, then start the stage at a day and hour. Later calls to time or weather change the
 * moment model or reload the weather on the GL thread. Every step ends by idling the renderer so
 * its work is done before assertions read the scene. Helpers find a part by type and a display
 * object by slash-separated path under the ExtraPart.
 */
package app.weather.landscape;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.weather.landscapes.airport.extra.ExtraPart;
import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.halloween.Pumpkin;
import yo.lib.gl.effects.smoke.HouseSmoke;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.HouseSmokePart;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The airport (com.yowindow.airport) on a stage for London, a time and the weather file.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLandscapeTest {
    private static final String LONDON = "2643743";
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    private AppGlRenderer renderer;
    private Location location;
    private MomentModel model;
    private Landscape landscape;

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        // The options' server directory is the temporary folder, so the weather file written below
        // is the one the location loads.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getRoot().getPath()));
        // Every media source reports a 60000 ms duration and no preparation delay, so sound
        // players can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The renderer gets an 800 by 600 surface, the same size the stage is given in start.
        renderer = new AppGlRenderer(null, "airport");
        renderer.surfaceCreated();
        renderer.surfaceChanged(800, 600);
        GlTest.idle(renderer);
    }

    @After
    public void tearDown() {
        renderer.dispose();
    }

    /**
     * One forecast interval with clear skies spans the whole year, so any time the tests set falls
     * inside it; temperature and wind speed are spliced in as numbers.
     */
    private void weather(float temperature, float wind) throws Exception {
        File file = new File(server.getRoot(), "weather/" + LONDON + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"forecast\": [{\"start\": \"2024-01-01T00:00:00Z\", \"end\": \"2025-01-01T00:00:00Z\", \"temperature\": "
                + temperature + ", \"wind\": {\"speed\": " + wind + ", \"direction\": 270}, \"clouds\": \"clear\"}]}").getBytes());
        // Before start there is no location yet, so only the file is written; after start the
        // weather is reloaded and applied on the GL thread.
        if (location != null) {
            GlTest.onGl(renderer, () -> {
                location.weather.load(LONDON);
                model.apply();
            });
            GlTest.idle(renderer);
        }
    }

    /**
     * The hour may be fractional: 20.5 becomes 20 hours and 30 minutes past midnight through
     * HOUR_MS.
     */
    private void time(int month, int day, float hour) {
        GlTest.onGl(renderer, () -> {
            model.moment.setLocalTime(MomentUtil.dateToTime(2024, month, day) + (long) (hour * MomentUtil.HOUR_MS));
            model.apply();
        });
        GlTest.idle(renderer);
    }

    private void start(int month, int day, float hour) {
        // App is bound to the GL thread and its texture load is started, and the renderer idles
        // before the stage is built in a second GL task.
        GlTest.onGl(renderer, () -> {
            App.forThread(Thread.currentThread());
            App.getCurrent().getTexturesRepo().createLoadTask(renderer).start();
        });
        GlTest.idle(renderer);
        GlTest.onGl(renderer, () -> {
            location = new Location(new LocationManager(), "test");
            location.select(LONDON, null);
            model = new MomentModel(location, "test");
            YoStage stage = new YoStage(renderer, model, new SoundManager(RuntimeEnvironment.getApplication(), "sound"));
            stage.setSize(800, 600);
            renderer.stage.addChild(stage);
            stage.setPlay(true);
            try {
                landscape = (Landscape) LandscapeInfoCollection.get("com.yowindow.airport").getLandscapeClass().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            landscape.init(stage.getContext(), LandscapeInfoCollection.get("com.yowindow.airport"));
            LoadTask preload = landscape.createPreloadTask();
            // The landscape is set on the stage only when its preload finishes; time then idles
            // the renderer, after which the view must be attached.
            preload.onFinishCallback = e -> stage.setLandscape(landscape);
            preload.start();
        });
        time(month, day, hour);
        assertTrue(landscape.getView().isAttached);
    }

    /**
     * Unlike a children-only search, p itself is tested first, so passing the view returns it when
     * it already has type c.
     */
    private <T extends LandscapePart> T part(LandscapePart p, Class<T> c) {
        if (c.isInstance(p)) {
            return c.cast(p);
        }
        for (LandscapePart child : p.getChildren()) {
            T found = part(child, c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DisplayObject dob(String path) {
        // Paths resolve under the ExtraPart's content container; a missing intermediate name
        // throws, and a missing last name returns null.
        DisplayObject d = part(landscape.getView(), ExtraPart.class).getContentContainer();
        for (String name : path.split("/")) {
            d = ((DisplayObjectContainer) d).getChildByNameOrNull(name);
        }
        return d;
    }

    /**
     * Counts the visible windows in the airport lights' window sheet.
     */
    private int litWindows() {
        BuildingLights lights = (BuildingLights) dob("buildings_mc/airport_lights");
        int lit = 0;
        for (DisplayObject w : lights.windowSheet.getChildren()) {
            lit += w.isVisible() ? 1 : 0;
        }
        return lit;
    }

    @Test
    public void lightsByTheHourBeaconAtNightPumpkinOnHalloween() throws Exception {
        weather(10, 0);
        // Starts at 20:00 with 10 degrees and no wind; the evening count is the reference for the
        // night check.
        start(9, 31, 20);
        int evening = litWindows();
        assertTrue(dob("beacon1_mc/beacon_mc/light_mc").isVisible());
        assertTrue(dob("bridge_mc/lantern1_mc/light_mc").isVisible());
        assertTrue(dob("pumpkin") instanceof Pumpkin);
        time(9, 31, 4);
        // By 04:00 fewer than half the evening's windows stay lit: with 40 lit in the evening, at
        // most 19 may be.
        assertTrue(litWindows() < evening / 2);
        time(9, 31, 12);
        assertFalse(dob("beacon1_mc/beacon_mc/light_mc").isVisible());
        assertFalse(dob("fence_mc/pole1_mc/light_mc").isVisible());
    }

    @Test
    public void chimneySmokeByTemperatureAndWind() throws Exception {
        weather(-15, 0);
        start(0, 15, 6);
        HouseSmokePart smokePart = part(landscape.getView(), HouseSmokePart.class);
        // The time moves 0.1 hour, or 6 minutes, past the first scheduled smoke event, so the
        // smoke has started.
        time(0, 15, smokePart.events.get(0).hour + 0.1f);
        HouseSmoke smoke = smokePart.smoke;
        assertTrue(smoke.getPlay());
        float coldCalm = smoke.topAlpha;
        // Warm, windy weather must cut the top alpha below a third of the cold calm value, for
        // example under 0.2 if it was 0.6.
        weather(25, 10);
        assertTrue(smoke.topAlpha < coldCalm / 3);
        // Three seconds on the renderer's looper let the puffs drift in the wind.
        shadowOf(renderer.getLooper()).idleFor(Duration.ofSeconds(3));
        float x = 0;
        for (DisplayObject puff : smoke.getChildren()) {
            x += puff.getX();
        }
        // The mean puff x must lie more than 20 units from zero; the sign is not checked, so the
        // wind may push either way.
        assertTrue(Math.abs(x / smoke.getChildren().size()) > 20);
    }
}
