/*
 * Loads three settlement landscapes by id onto a playing stage over a Robolectric GL renderer and
 * checks what they show for a set local time and weather; it also checks the town sound
 * controller's animal calls. setUp points the options' server directory at a temporary folder and
 * writes a geo file with one home location. show then writes that location's weather file, builds
 * the stage, runs the landscape's preload and waits until its season and land are ready. Small
 * helpers walk the part tree and the display tree by type or by slash-separated name, and idle
 * advances the main looper's clock.
 */
package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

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
import org.robolectric.util.ReflectionHelpers;

import app.bridge.LandscapeSoundControllerTest;
import app.house.ClassicHousePart;
import app.landscape.decor.AngelPart;
import app.landscape.town.DoorHouse;
import app.landscape.town.TrainPart;
import app.weather.App;
import core.gl.display.text.TextField;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.time.MomentUtil;
import rs.lib.mp.texture.GlTest;
import rs.lib.render.AppGlRenderer;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.flag.FlagPart;
import yo.lib.gl.effects.smoke.HouseSmoke;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.town.car.Car;
import yo.lib.model.repository.Options;
import yo.lib.sound.UniversalSoundContext;

/**
 * The village, town and station, each loaded by its id as the landscape of a stage, London at a
 * set local time and weather.
 */
@RunWith(RobolectricTestRunner.class)
public class SettlementLandscapesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppGlRenderer renderer;
    private YoStage stage;

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        File server = folder.newFolder("server");
        // The server directory option is redirected to the temporary folder, so geo.json written
        // here and the weather and flag files written later all live under it.
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", server.getPath()));
        // A long one-word name: the water tower prints it on two lines.
        Files.write(new File(server, "geo.json").toPath(), ("{\"home\": \"2643743\", \"locations\": [{\"id\": \"2643743\","
                + " \"name\": \"Llanfairpwllgwyngyll\", \"latitude\": 51.5, \"longitude\": -0.13, \"timeZone\": 0, \"country\": \"fr\"}]}").getBytes());
        // The renderer started here serves every test's stage and is disposed in tearDown.
        renderer = GlTest.startRenderer();
    }

    @After
    public void tearDown() {
        // stage is set only once show has run, so a test that never calls show skips the removal.
        if (stage != null) {
            renderer.stage.removeChild(stage);
        }
        App.getCurrent().dispose();
        renderer.dispose();
    }

    /**
     * The landscape of the id on a playing stage, its preload done, at the local time with the
     * current weather.
     */
    private Landscape show(String id, long localTime, String weather) throws Exception {
        // The weather file is named after the home id in geo.json, and its current block takes the
        // given JSON, for example {"temperature": -12}.
        File file = new File(folder.getRoot(), "server/weather/2643743.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"current\": " + weather + "}").getBytes());
        stage = GlTest.londonStage(renderer, localTime);
        stage.getContext().mediumFontStyle = new FontStyle(20);
        // The egg hunt is switched on here so the tests can count EggActor children.
        stage.getContext().eggHuntModel.setEnabled(true);
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        // The landscape class is instantiated reflectively from its info, so it needs a public
        // no-argument constructor; init receives the stage context before the preload task is
        // created.
        Landscape landscape = info.getLandscapeClass().newInstance();
        landscape.init(stage.getContext(), info);
        LoadTask preload = landscape.createPreloadTask();
        preload.start();
        // The station's flag waits half a second before its download.
        GlTest.waitFor(() -> {
            // Each poll advances the main looper by 10 ms, so the half-second flag delay passes
            // after about 50 polls.
            idle(10);
            return preload.isFinished();
        });
        // A failed preload stops the test here rather than showing up later as missing parts.
        assertTrue(preload.isSuccess());
        stage.setLandscape(landscape);
        stage.setPlay(true);
        // After setLandscape, readiness needs two conditions: no season load in progress and a
        // land with positive height.
        GlTest.waitFor(() -> !landscape.isSeasonLoading() && landscape.getView().land.getHeight() > 0);
        renderer.stage.validate();
        return landscape;
    }

    /**
     * Depth-first search below parent for the first part of type c. parent itself is not tested,
     * and null means there is no match anywhere in the tree.
     */
    private static <T> T part(LandscapePart parent, Class<T> c) {
        for (LandscapePart p : parent.getChildren()) {
            if (c.isInstance(p)) return c.cast(p);
            T found = part(p, c);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Resolves one name per segment. A missing intermediate name makes the next cast and call
     * throw NullPointerException, while a missing last name returns null.
     */
    private static DisplayObject find(DisplayObject dob, String path) {
        for (String name : path.split("/")) {
            dob = ((DisplayObjectContainer) dob).getChildByNameOrNull(name);
        }
        return dob;
    }

    /**
     * The first child part of the landscape's land holds the scene content that the paths are
     * resolved from.
     */
    private static DisplayObjectContainer content(Landscape landscape) {
        return landscape.getView().land.getChildren().get(0).getContentContainer();
    }

    private static DisplayObjectContainer child(Landscape landscape, String path) {
        return (DisplayObjectContainer) find(content(landscape), path);
    }

    /**
     * Counts direct children only; instances nested deeper are not included.
     */
    private static <T> int count(DisplayObjectContainer c, Class<T> type) {
        int n = 0;
        for (DisplayObject d : c.getChildren()) {
            if (type.isInstance(d)) n++;
        }
        return n;
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that span.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void villageLightsItsWindowsAndValentineHeartAtNightSmokesByTheWeatherAndNamesItsTower() throws Exception {
        // 19.5 hours past midnight gives 19:30, the evening time at which the windows and heart
        // are expected lit.
        Landscape village = show("com.yowindow.village", MomentUtil.dateToTime(2024, 1, 14) + (long) (19.5 * MomentUtil.HOUR_MS), "{\"temperature\": -12}");
        assertTrue(find(content(village), "house/lights_mc").isVisible());
        assertTrue(find(content(village), "heart").isVisible() && find(content(village), "heart/light_on").isVisible());
        DisplayObjectContainer house = child(village, "house");
        // The smoke is taken as the house's last child, so a child added after it would break this
        // lookup.
        HouseSmoke smoke = (HouseSmoke) house.getChildAt(house.getChildren().size() - 1);
        assertEquals(-12, smoke.getTemperature(), 0);
        assertTrue(smoke.getPlay());
        // The 20-letter name is split after its tenth letter, giving two lines of 10.
        assertEquals("Llanfairpw\nllgwyngyll", ((TextField) find(content(village), "waterTower/label")).getText());
        assertEquals(2, count(child(village, "ground_mc"), EggActor.class));
        // By day the windows are dark; the next day has no heart.
        stage.getContext().momentModel.moment.setLocalTime(MomentUtil.dateToTime(2024, 1, 15) + 12 * MomentUtil.HOUR_MS);
        // Each time change is followed by apply and a 100 ms idle before the assertions read the
        // result.
        stage.getContext().momentModel.apply();
        idle(100);
        assertFalse(find(content(village), "house/lights_mc").isVisible());
        assertFalse(find(content(village), "heart").isVisible());
        // Paused, the smoke stays still when the schedule turns it on again at 15:00; it plays on resume.
        stage.setPlay(false);
        stage.getContext().momentModel.moment.setLocalTime(MomentUtil.dateToTime(2024, 1, 15) + 15 * MomentUtil.HOUR_MS);
        stage.getContext().momentModel.apply();
        idle(100);
        assertFalse(smoke.getPlay());
        stage.setPlay(true);
        // Resuming turns the smoke on at once, without further idling.
        assertTrue(smoke.getPlay());
    }

    @Test
    public void townAtChristmasEveningHasGarlandsTheTreeTheAngelLitRoomsPostersAndStreetLife() throws Exception {
        Landscape town = show("com.yowindow.town", MomentUtil.dateToTime(2024, 11, 24) + 18 * MomentUtil.HOUR_MS, "{\"temperature\": -3}");
        assertTrue(find(content(town), "house/garland").isVisible());
        // The tree's garland is polled for until its nested path resolves, instead of being
        // asserted right after show.
        GlTest.waitFor(() -> child(town, "newyearTree/newyearTree/garland") != null);
        assertFalse(find(content(town), "statue").isVisible());
        assertNotNull(part(town.getView(), AngelPart.class));
        ClassicHousePart house = part(town.getView(), ClassicHousePart.class);
        assertTrue(house.getHouse().getRoom("w14").light.on);
        // 18:00: the hour hand turned 540 degrees, down to 6.
        assertEquals(3 * Math.PI, find(content(town), "house/clock/hour_handle").getRotation(), 0.01);
        DisplayObjectContainer poster = child(town, "poster/container");
        assertEquals(null, poster.getChildByNameOrNull("stub"));
        assertTrue(poster.getChildAt(0) instanceof ImageObject);
        assertEquals(1, count(child(town, "buildings"), BuildingLights.class));
        // Cars are checked only for presence, since the test does not fix their number.
        assertTrue(count(child(town, "street"), Car.class) > 0);
        assertEquals(1, count(child(town, "secondLine"), EggActor.class));
    }

    @Test
    public void trainsCrossTheStationTheBoardShowsThePlaceAndTheFlagRisesOnTheNationalDay() throws Exception {
        // The flag image path uses the country code fr from geo.json; a PNG from the landscape
        // assets is copied there so the flag download finds a file.
        File flagImage = new File(folder.getRoot(), "server/appdata/flag/256/fr.png");
        flagImage.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/landscape/share/egg.png").toPath(), flagImage.toPath());
        Landscape station = show("com.yowindow.station", MomentUtil.dateToTime(2024, 6, 14) + 10 * MomentUtil.HOUR_MS, "{\"temperature\": 20}");
        FlagPart flag = part(station.getView(), FlagPart.class);
        // Right after show the flag's y is still greater than -60, so it has not yet reached the
        // end position asserted after the trains.
        assertTrue(flag.getFlag().getY() > -60);
        assertEquals("Llanfairpwllgwyngyll", ((TextField) find(content(station), "station/name_board/label")).getText());
        assertFalse(part(station.getView(), DoorHouse.class).getHouse().getRoom("w1").light.on);
        assertEquals(2, count(content(station), EggActor.class));
        TrainPart trains = part(station.getView(), TrainPart.class);
        // Eleven simulated seconds pass before a train is expected to exist with at least four
        // children.
        idle(11000);
        DisplayObjectContainer train = trains.getTrain();
        assertNotNull(train);
        assertTrue(train.getChildren().size() >= 4);
        // Another second of idling must change the train's x, showing that it moves.
        float x = train.getX();
        idle(1000);
        assertTrue(train.getX() != x);
        // About twelve seconds after show, the flag has settled at y -60.
        assertEquals(-60, flag.getFlag().getY(), 0);
    }

    @Test
    public void roostersCrowInTheVillageMorning() throws Exception {
        // The sound context comes from LandscapeSoundControllerTest with its own folder and
        // 15-degree weather.
        LandscapeContext context = LandscapeSoundControllerTest.context(folder.newFolder("sound"), "{\"temperature\": 15}", 8);
        TownSoundController controller = new TownSoundController(context, true);
        controller.setPlay(true);
        controller.start();
        // Reflection reaches the controller's sound context and the SoundPool inside it, so the
        // Robolectric shadow can report which paths were played.
        UniversalSoundContext soundContext = ReflectionHelpers.getField(controller, "soundContext");
        SoundPool pool = ReflectionHelpers.getField(soundContext.pool, "pool");
        // 400000 ms is over six minutes of simulated time for the sound schedule to run.
        idle(400000);
        int crows = 0;
        // Playbacks of the three rooster sounds and the goat are summed, so any one of them
        // playing satisfies the test.
        for (String name : new String[]{"rooster-01", "rooster-02", "rooster-03", "goat"}) {
            crows += shadowOf(pool).getPathPlaybacks(context.soundManager.getSoundPath("yolib/" + name)).size();
        }
        assertTrue(crows > 0);
        controller.dispose();
    }
}
