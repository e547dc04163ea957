/*
 * Exercises the classic sky and precipitation under Robolectric. setUp points the server dir at a
 * temporary folder and fakes MediaPlayer, so every sound lasts 60 s and every created player is
 * recorded. weather writes a location's forecast file under that folder. start then builds, on the
 * GL thread, a location, a moment model, a landscape context and a landscape with a
 * ClassicSkyPart, and keeps the sky view, the PrecipiBox and a SunGlowBox for the assertions. Time
 * moves through setTime, which reapplies the moment model, and through idle, which steps the
 * renderer's looper in 100 ms steps and drains GL work. Each test writes its weather before
 * calling start.
 */
package yo.lib.gl.stage.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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
import org.robolectric.shadows.util.DataSource;

import app.weather.App;
import kit.core.geom.Segment;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.cover.PrecipiBox;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.sky.clouds.AmelieController;
import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCloudField;
import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCumulusCloud;
import yo.lib.gl.stage.sky.planes.Plane;
import yo.lib.gl.stage.sky.planes.PlaneBox;
import yo.lib.gl.stage.sky.space.SunGlowBox;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationIdUtil;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The sky and precipitation of a landscape on a GL stage (renderer stand-in), for a location, a
 * time and the weather file.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyTest {
    /**
     * One hour in milliseconds, the unit of every offset in the forecast intervals.
     */
    static final long H = MomentUtil.HOUR_MS;
    static final String LONDON = "2643743";
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    AppGlRenderer renderer;
    LandscapeContext context;
    ClassicSky sky;
    PrecipiBox precipi;
    SunGlowBox glow;
    /**
     * Filled by the create listener in creation order, so players.get(0) is the first MediaPlayer
     * made during a test.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getRoot().getPath()));
        // Every media source reports a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        renderer = new AppGlRenderer(null, "sky");
        renderer.surfaceCreated();
        // 400 x 600, the same size start gives the viewport and the sky model.
        renderer.surfaceChanged(400, 600);
        // Lets the renderer finish surface setup before any test begins.
        GlTest.idle(renderer);
    }

    @After
    public void tearDown() {
        renderer.dispose();
    }

    /**
     * Writes the weather file of the location: forecast intervals.
     */
    void weather(String locationId, String... intervals) throws Exception {
        // The file goes to weather/<locationId>.json under the server folder.
        File file = new File(server.getRoot(), "weather/" + locationId + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"forecast\": [" + String.join(",", intervals) + "]}").getBytes());
    }

    static String interval(long startUtc, long endUtc, String record) {
        // Start and end are written with Instant.toString as UTC ISO-8601 strings. record is
        // spliced in as-is, so it must be JSON members without enclosing braces.
        return "{\"start\": \"" + Instant.ofEpochMilli(startUtc) + "\", \"end\": \"" + Instant.ofEpochMilli(endUtc) + "\", " + record + "}";
    }

    /**
     * Loads the shared textures, makes the context of the location at the UTC time and a playing
     * landscape (400 x 600) on the stage whose view has the sky part, with the sun glow over it.
     */
    void start(String locationId, long utc) {
        // Shared textures load first on the GL thread; the idle below lets that load finish before
        // the landscape is built.
        GlTest.onGl(renderer, () -> App.forThread(Thread.currentThread()).getTexturesRepo().createLoadTask(renderer).start());
        GlTest.idle(renderer);
        GlTest.onGl(renderer, () -> {
            Location location = new Location(new LocationManager(), "test");
            location.select(locationId, null);
            MomentModel model = new MomentModel(location, "test");
            // The moment model takes local time, so the UTC instant is converted with the
            // location's time zone.
            model.moment.setLocalTime(MomentUtil.toLocalTime(utc, location.getInfo().getTimeZone()));
            model.apply();
            context = new LandscapeContext(renderer, model, new SoundManager(RuntimeEnvironment.getApplication(), "sound"));
            Landscape landscape = new Landscape();
            landscape.init(context, new LandscapeInfo("test"));
            LandscapeView view = new LandscapeView(landscape);
            landscape.setView(view);
            ClassicSkyPart skyPart = new ClassicSkyPart("sky");
            view.addSkyPart(skyPart);
            // The viewport and the sky model are both sized 400 x 600 to match the surface.
            landscape.setViewport(400, 600);
            renderer.stage.addChild(landscape);
            landscape.attach();
            sky = skyPart.getSkyView();
            sky.getModel().setSize(400, 600);
            // Searches the landscape's direct children for the PrecipiBox; if there is none,
            // precipi stays null.
            for (DisplayObject d : landscape.getChildren()) {
                if (d instanceof PrecipiBox) precipi = (PrecipiBox) d;
            }
            // The glow box goes on the stage itself, not inside the landscape.
            glow = new SunGlowBox(view);
            renderer.stage.addChild(glow);
            context.setPlay(true);
            landscape.setPlay(true);
        });
        // One second of looper time lets the weather and sky apply before the test asserts
        // anything.
        idle(1000);
    }

    void idle(long ms) {
        // Moves in 100 ms steps and rounds up: idle(1000) runs ten steps, idle(150) runs two.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(renderer.getLooper()).idleFor(Duration.ofMillis(100));
            GlTest.idle(renderer);
        }
    }

    static DisplayObject child(DisplayObject parent, String name) {
        // Returns null when no child has the name; a parent that is not a container throws
        // ClassCastException.
        return ((DisplayObjectContainer) parent).getChildByNameOrNull(name);
    }

    @Test
    public void dayShowsTheSunNightTheMoonWithItsPhaseAndStars() throws Exception {
        // Full moon 2024-01-25 17:54 UTC.
        long day = MomentUtil.dateToTime(2024, 0, 25) + 12 * H;
        // One clear interval, from an hour before midday to 12 hours after, covers both the day
        // and the night moment.
        weather(LONDON, interval(day - H, day + 12 * H, "\"temperature\": 5, \"clouds\": \"clear\""));
        start(LONDON, day);
        int dayTop = skyTop();
        assertTrue(sky.getSunBox().getSun().isVisible());
        assertTrue(glow.getChildAt(0).isVisible());
        assertFalse(sky.getMoonBox().getMoon().isVisible());
        assertFalse(starsShown());

        // This value goes straight into setLocalTime as local time, without the conversion that
        // start applies.
        long night = day + 11 * H;
        GlTest.onGl(renderer, () -> {
            context.moment.setLocalTime(night);
            context.momentModel.apply();
        });
        idle(1000);
        assertFalse(sky.getSunBox().getSun().isVisible());
        assertFalse(glow.getChildAt(0).isVisible());
        assertTrue(sky.getMoonBox().getMoon().isVisible());
        assertFalse(child(sky.getMoonBox().getMoon(), "shadow").isVisible());
        assertTrue(starsShown());
        // The colour of the gradient's top stop must differ between day and night.
        assertNotEquals(dayTop, skyTop());
    }

    @Test
    public void cloudsFollowTheWeatherAndAmelieCloudsComeForFun() throws Exception {
        long noon = MomentUtil.dateToTime(2024, 5, 21) + 12 * H;
        // Partly cloudy for the first hour only, then overcast for eight hours.
        weather(LONDON, interval(noon, noon + H, "\"temperature\": 20, \"clouds\": \"partlyCloudy\""),
                interval(noon + H, noon + 9 * H, "\"temperature\": 15, \"clouds\": \"overcast\""));
        start(LONDON, noon);
        ClassicCloudField field = sky.cloudsBox.cumulusClouds.getField();
        int partlyCloudy = field.getClouds().size();
        assertTrue(partlyCloudy > 0);
        // Goes two levels down from the clouds box's first child to check that cloud sprites
        // exist.
        assertTrue(((DisplayObjectContainer) ((DisplayObjectContainer) sky.cloudsBox.getChildAt(0)).getChildAt(0)).getChildren().size() > 0);
        assertFalse(overcastSheet().isVisible());

        GlTest.onGl(renderer, () -> sky.cloudsBox.cumulusClouds.getAmelieController().spawnInAll());
        // Three seconds for the spawn and its atlas load to finish.
        idle(3000);
        int amelie = 0;
        for (ClassicCumulusCloud cloud : field.getClouds()) {
            amelie += cloud.getAmelieCloud() != null ? 1 : 0;
        }
        assertTrue(amelie > 0);

        // Two hours past midday falls in the overcast interval, where the cumulus field empties.
        setTime(noon + 2 * H);
        assertTrue(overcastSheet().isVisible());
        assertFalse(sky.getSheet().getChildAt(0).isVisible());
        assertFalse(sky.getSunBox().getSun().isVisible());
        assertEquals(0, field.getClouds().size());
    }

    @Test
    public void amelieCloudsAreDroppedWhenTheirAtlasFailsToLoad() throws Exception {
        long noon = MomentUtil.dateToTime(2024, 5, 21) + 12 * H;
        weather(LONDON, interval(noon - H, noon + 9 * H, "\"temperature\": 20, \"clouds\": \"partlyCloudy\""));
        start(LONDON, noon);
        // The atlas URL is static on the companion, so it is restored in finally for later tests.
        String url = AmelieController.Companion.getATLAS_URL();
        // Points at a path that does not exist, so the atlas load fails.
        AmelieController.Companion.setATLAS_URL("landscape/sky/missing");
        try {
            GlTest.onGl(renderer, () -> sky.cloudsBox.cumulusClouds.getAmelieController().spawnInAll());
            idle(3000);
        } finally {
            AmelieController.Companion.setATLAS_URL(url);
        }
        for (ClassicCumulusCloud cloud : sky.cloudsBox.cumulusClouds.getField().getClouds()) {
            assertNull(cloud.getAmelieCloud());
        }
    }

    DisplayObject overcastSheet() {
        return sky.getOvercastBox().getChildAt(0);
    }

    void setTime(long utc) {
        GlTest.onGl(renderer, () -> {
            context.moment.setLocalTime(MomentUtil.toLocalTime(utc, context.moment.getTimeZone()));
            context.momentModel.apply();
        });
        idle(1000);
    }

    @Test
    public void rainAndSnowFallByThePrecipitationWithTheRainSound() throws Exception {
        long noon = MomentUtil.dateToTime(2024, 0, 10) + 12 * H;
        weather(LONDON, interval(noon - H, noon + H, "\"temperature\": 8, \"clouds\": \"overcast\", \"precipitation\": {\"type\": \"rain\", \"intensity\": \"light\"}"),
                interval(noon + H, noon + 9 * H, "\"temperature\": -2, \"clouds\": \"overcast\", \"precipitation\": {\"type\": \"snow\"}"));
        start(LONDON, noon);
        DisplayObject rain = precipi.getRainBox().getChildAt(0);
        assertTrue(rain.isVisible());
        // The rain sound plays on the first player created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(context.soundManager.getSoundPath("yolib/rain_universal1.ogg")), players.get(0).getDataSource());
        assertFalse(precipi.getSnowBox().getChildAt(0).isVisible());

        // Two hours past midday falls in the snow interval at -2 degrees.
        setTime(noon + 2 * H);
        assertFalse(rain.isVisible());
        // The rain player is paused, not stopped.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertTrue(precipi.getSnowBox().getChildAt(0).isVisible());
    }

    @Test
    public void lightningFlashesWithTheThunder() throws Exception {
        long noon = MomentUtil.dateToTime(2024, 5, 21) + 12 * H;
        weather(LONDON, interval(noon - H, noon + 9 * H, "\"temperature\": 20, \"clouds\": \"overcast\", \"thunder\": true, "
                + "\"precipitation\": {\"type\": \"rain\", \"intensity\": \"heavy\"}"));
        start(LONDON, noon);
        // Index 0 counts flash starts; index 1 counts those during which the thunder is flashing
        // and the lightning container has children. An array is used so the lambda can change the
        // counts.
        int[] flashes = new int[2];
        GlTest.onGl(renderer, () -> context.thunder.onFlashStart.add(e -> {
            flashes[0]++;
            if (context.thunder.isFlash() && sky.lightening.getChildren().size() > 0) flashes[1]++;
        }));
        // 16 s of looper time for at least one flash to happen.
        idle(16000);
        assertTrue(flashes[0] > 0);
        assertTrue(flashes[1] > 0);
    }

    @Test
    public void rainbowAfterRainInTheDay() throws Exception {
        String tokyo = "1850147";
        Random roll = new Random();
        long local = MomentUtil.dateToTime(2024, 5, 21) + 13 * H;
        // Steps forward a day at a time from 13:00 local until this seeded roll gives a value
        // below 0.1, and uses that day.
        while (true) {
            roll.setSeed((LocationIdUtil.toLong(tokyo) + local / H) * 1111151L);
            if (roll.nextFloat() < 0.1f) break;
            local += 24 * H;
        }
        // Tokyo is 9 hours ahead of UTC, so this is the UTC instant of 13:00 local.
        long utc = local - 9 * H;
        String dry = "\"temperature\": 20, \"clouds\": \"clear\"";
        // Rain ended an hour before, and the sky stays dry for the next day and more.
        weather(tokyo, interval(utc - 4 * H, utc - H, dry + ", \"precipitation\": {\"type\": \"rain\"}"),
                interval(utc - H, utc + 7 * H, dry), interval(utc + 7 * H, utc + 31 * H, dry));
        start(tokyo, utc);
        // Two more seconds so the rainbow can fade in.
        idle(2000);
        DisplayObject rainbow = sky.getRainbowBox().getChildAt(0);
        assertTrue(rainbow.isVisible() && rainbow.getAlpha() > 0);
    }

    @Test
    public void planesCrossWithContrailsAndANightLight() throws Exception {
        long night = MomentUtil.dateToTime(2024, 0, 25) + 23 * H;
        weather(LONDON, interval(night - H, night + 9 * H, "\"temperature\": 5, \"clouds\": \"clear\""));
        start(LONDON, night);
        PlaneBox box = sky.planeBox;
        Plane[] plane = new Plane[1];
        GlTest.onGl(renderer, () -> {
            // At night, the second child of the spawned plane's "plane" sprite is visible.
            box.debugSpawnPlane();
            DisplayObjectContainer spawned = (DisplayObjectContainer) child(box.getChildAt(box.getChildren().size() - 1), "plane");
            assertTrue(spawned.getChildAt(1).isVisible());
            plane[0] = new Plane(box, "JetPlane");
            // The route runs along y = 50 from x 0 to x 400.
            plane[0].setEntryExitSegment(new Segment(0, 50, 400, 50));
            plane[0].getTrace().setSize(300, plane[0].getTrace().getHeight());
            plane[0].setPlaneScale(1.1f);
            plane[0].setSpeed(20);
            // Phase 1 puts the plane at the end of its route.
            plane[0].setPhase(1);
        });
        // At the end of its route the plane has taken its whole contrail out of the box.
        assertEquals(400, child(plane[0].getSprite(), "plane").getX() - 300 * 1.1f, 0.5f);
    }

    @Test
    public void cloudsAtNightHideTheStarsAndTheShootingStars() throws Exception {
        long night = MomentUtil.dateToTime(2024, 0, 25) + 23 * H;
        weather(LONDON, interval(night - H, night + H, "\"temperature\": 5, \"clouds\": \"clear\""),
                interval(night + H, night + 9 * H, "\"temperature\": 5, \"clouds\": \"overcast\""));
        start(LONDON, night);
        assertTrue(starsShown());
        assertTrue(sky.getStarBox().getShootingBox().isVisible());

        // Two hours later falls in the overcast interval.
        setTime(night + 2 * H);
        assertFalse(starsShown());
        assertFalse(sky.getStarBox().getShootingBox().isVisible());
    }

    @Test
    public void noPlanesSpawnUnderCloudCover() throws Exception {
        long noon = MomentUtil.dateToTime(2024, 5, 21) + 12 * H;
        weather(LONDON, interval(noon - H, noon + 9 * H, "\"temperature\": 15, \"clouds\": \"overcast\""));
        start(LONDON, noon);
        // 61 seconds in one step, then a GL drain; no plane may appear under the overcast sky.
        shadowOf(renderer.getLooper()).idleFor(Duration.ofSeconds(61));
        GlTest.idle(renderer);
        assertEquals(0, sky.planeBox.getChildren().size());
    }

    int skyTop() {
        // Colour of the sky gradient's first stop.
        return sky.getModel().getGradient().get(0).color;
    }

    boolean starsShown() {
        // Visibility of the star box's first child.
        return sky.getStarBox().getChildAt(0).isVisible();
    }
}
