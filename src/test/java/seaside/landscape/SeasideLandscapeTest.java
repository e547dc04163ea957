package seaside.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.App;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.time.MomentUtil;
import rs.lib.render.AppGlRenderer;
import seaside.landscape.parts.CutterGroup;
import yo.lib.gl.effects.beaconLight.BeaconLight;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;

@RunWith(RobolectricTestRunner.class)
public class SeasideLandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppGlRenderer renderer;
    private YoStage stage;

    public static class TestLandscape extends Landscape {
        public CutterGroup group;

        @Override
        protected void doInit() {
            setClimateId(yo.lib.mp.model.location.climate.ClimateId.SEASIDE);
            LandscapeView view = new LandscapeView(this);
            setView(view);
            LandPart land = new LandPart("land");
            view.addLandPart(land);
            SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
            book.setServerResidenceForNativeLandscape(this, 0);
            land.add(book);
            book.add(new SeaBirds());
            book.add(new SeaWaves());
            book.add(new seaside.landscape.ships.ShipPart());
            group = new CutterGroup();
            book.add(group);
            book.add(new yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart());
            book.add(new yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart("balloons", "backLand_mc"));
        }
    }

    @Before
    public void setUp() throws Exception {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        Options.getWrite().getJson().put("server", new JSONObject().put("dir", folder.newFolder("server").getPath()));
        LandscapeInfoCollection.register("test.seaside", TestLandscape.class, "landscape/seaside");
        renderer = new AppGlRenderer(null, "test");
        renderer.onSurfaceCreated(null, null);
        App.forThread(Thread.currentThread());
        LoadTaskGroup shared = App.getCurrent().getTexturesRepo().createLoadTask(renderer);
        shared.start();
        waitFor(shared::isFinished);
    }

    @After
    public void tearDown() {
        if (stage != null) {
            stage.setLandscape(stage.getEmptyLandscape());
        }
        App.getCurrent().dispose2();
        renderer.dispose();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private TestLandscape show(long localTime, String weather) throws Exception {
        File file = new File(folder.getRoot(), "server/weather/2643743.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"current\": " + weather + "}").getBytes());
        Location location = new Location(new LocationManager(), "test");
        location.select("2643743", null);
        MomentModel model = new MomentModel(location, "test");
        model.moment.setLocalTime(localTime);
        model.apply();
        stage = new YoStage(renderer, model, null);
        stage.setSize(1080, 1920);
        renderer.stage.addChild(stage);
        stage.setPlay(true);
        TestLandscape landscape = new TestLandscape();
        landscape.init(stage.getContext(), LandscapeInfoCollection.get("test.seaside"));
        stage.setLandscape(landscape);
        waitFor(() -> !landscape.isSeasonLoading() && landscape.getView().land.getHeight() > 0);
        return landscape;
    }

    private static DisplayObjectContainer content(Landscape landscape) {
        return landscape.getView().land.getChildren().get(0).getContentContainer();
    }

    private static int cutters(TestLandscape l) {
        int n = 0;
        for (DisplayObjectContainer layer : l.group.getCutterLayers()) {
            n += layer.getChildren().size();
        }
        return n;
    }

    @Test
    public void warmWindyDay() throws Exception {
        TestLandscape l = show(MomentUtil.dateToTime(2024, 6, 10) + 13 * MomentUtil.HOUR_MS,
                "{\"temperature\": 20, \"wind\": {\"speed\": 8, \"direction\": 90}}");
        assertEquals(2, cutters(l));
        DisplayObject beacon = content(l).getChildByNameOrNull("beacon_mc");
        for (DisplayObject d : content(l).getChildren()) assertTrue(!(d instanceof BeaconLight));
        DisplayObject mast = ((DisplayObjectContainer) content(l).getChildByNameOrNull("masts_mc")).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotEquals(0, mast.getRotation(), 0);
        assertNotNull(beacon);
    }

    @Test
    public void coldNight() throws Exception {
        TestLandscape l = show(MomentUtil.dateToTime(2024, 9, 10) + 23 * MomentUtil.HOUR_MS,
                "{\"temperature\": -3, \"wind\": {\"speed\": 1}}");
        assertEquals(0, cutters(l));
        boolean beam = false;
        for (DisplayObject d : content(l).getChildren()) beam |= d instanceof BeaconLight;
        assertTrue(beam);
    }
}
