package app.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.winter.landscape.WinterLandscape;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.time.MomentUtil;
import seaside.landscape.SeaHost;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.water.animated.AnimatedWater;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * Jobs L4 (the valley, WinterLandscape) and L6 (the oriental pond, BridgeLandscape) by id.
 */
@RunWith(RobolectricTestRunner.class)
public class ValleyOrientalLandscapesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SeaHost host;
    private Landscape l;

    @After
    public void tearDown() {
        host.dispose();
    }

    private static long time(int month, int day, int hour) {
        return MomentUtil.dateToTime(2024, month, day) + hour * MomentUtil.HOUR_MS;
    }

    private void show(String id, long time, String weather) throws Exception {
        host = new SeaHost(folder.newFolder("server"));
        l = host.load(id, time, weather);
        host.show(l);
    }

    private DisplayObject find(String path) {
        DisplayObject dob = SeaHost.content(l);
        for (String name : path.split("/")) {
            dob = ((DisplayObjectContainer) dob).getChildByNameOrNull(name);
        }
        return dob;
    }

    private void setTime(long time) {
        host.stage.getContext().momentModel.moment.setLocalTime(time);
        host.stage.getContext().momentModel.apply();
        host.idle(100);
    }

    private int litWindows() {
        int lit = 0;
        for (DisplayObject window : ((BuildingLights) ((DisplayObjectContainer) find("village")).getChildAt(9)).windowSheet.getChildren()) {
            if (window.isVisible()) lit++;
        }
        return lit;
    }

    @Test
    public void valleyFollowsWindTimeAndSeason() throws Exception {
        show("com.yowindow.valley", time(6, 15, 13), "{\"temperature\": 20, \"wind\": {\"speed\": 8, \"direction\": 270}}");
        // Tilted, the birds shift with the village (1500), the left river bush stays with the land.
        float bushX = find("riverBushLeft").getX();
        float birdsX = find("birds").getX();
        l.getView().setParallaxRotation(1, 0);
        assertEquals(bushX, find("riverBushLeft").getX(), 0.01f);
        assertEquals(birdsX + l.getView().projectShiftAtDistance(1500).x, find("birds").getX(), 0.01f);
        // Summer: a flock of 15-25 sheep grazes and walks; the firs and the mill wheel move with the wind.
        DisplayObjectContainer flock = (DisplayObjectContainer) find("sheep");
        int sheep = flock.getChildren().size();
        assertTrue(sheep >= 15 && sheep <= 25);
        float[] xs = new float[sheep];
        for (int i = 0; i < sheep; i++) xs[i] = flock.getChildAt(i).getX();
        DisplayObject spray = find("firs/treeBig/spray1");
        float sprayRest = spray.getRotation();
        host.idle(6000);
        assertNotEquals(sprayRest, spray.getRotation(), 1e-4f);
        assertNotEquals(0, find("firs/treeBig").getRotation(), 1e-3f);
        assertNotEquals(0, find("windMill/wheel").getRotation(), 0.1f);
        int moved = 0;
        for (int i = 0; i < sheep; i++) if (flock.getChildAt(i).getX() != xs[i]) moved++;
        assertTrue(moved > 0);
        // Paused (the wallpaper hidden), the firs stop at once.
        host.stage.setPlay(false);
        float bent = find("firs/treeBig").getRotation();
        host.idle(1000);
        assertEquals(bent, find("firs/treeBig").getRotation(), 0);
        host.stage.setPlay(true);
        // The wind drops to 1 m/s, read at once as by the minute tick: the gusts follow at once.
        host.writeWeather("{\"temperature\": 20, \"wind\": {\"speed\": 1, \"direction\": 270}}");
        MomentModel model = host.stage.getContext().momentModel;
        model.getLocation().weather.load("2643743");
        model.apply();
        host.idle(1000);
        assertTrue(Math.abs(((WinterLandscape) l).getWindModel().getSpeed()) < 1.5f);
        // The village lights up in the evening.
        int dayLit = litWindows();
        setTime(time(6, 15, 22));
        assertTrue(litWindows() > dayLit + 5);
        // December, in frost: no sheep, snow on the firs, the snowman half built before Christmas.
        setTime(time(11, 20, 12));
        host.setWeather("{\"temperature\": -5}");
        GlTest.waitFor(() -> !l.isSeasonLoading() && find("snowman") != null
                && !((DisplayObjectContainer) find("snowman")).getChildren().isEmpty());
        assertEquals(0, ((DisplayObjectContainer) find("sheep")).getChildren().size());
        assertTrue(find("firs/treeBig/snow1").isVisible());
        assertTrue(find("firs/treeBig/garland").isVisible());
        DisplayObjectContainer snowman = (DisplayObjectContainer) ((DisplayObjectContainer) find("snowman")).getChildAt(0);
        assertTrue(snowman.getChildByNameOrNull("head").isVisible());
        assertFalse(snowman.getChildByNameOrNull("hat").isVisible());
    }

    private float waveDensity() {
        return ((AnimatedWater) find("water_mc/waterPart_mc/water_mc")).getWaveSheet().getDensity();
    }

    @Test
    public void orientalPondHorsesAndGustyWind() throws Exception {
        show("com.yowindow.oriental", time(5, 21, 12), "{\"temperature\": 15, \"wind\": {\"speed\": 6, \"direction\": 270}}");
        // Flowers and forest-edge trees bend with the gusty wind.
        DisplayObject flower = ((DisplayObjectContainer) find("flowers/land/group1")).getChildAt(0);
        DisplayObject tree = find("forestEdge_mc/tree1");
        host.idle(3000);
        assertNotEquals(0, flower.getRotation(), 1e-3f);
        assertNotEquals(0, tree.getRotation(), 1e-3f);
        // A horse (or a cow) walks in from the left, grazes, walks about and leaves again.
        DisplayObjectContainer horses = (DisplayObjectContainer) find("horse_mc");
        assertEquals(1, horses.getChildren().size());
        DisplayObject horse = horses.getChildAt(0);
        float x = horse.getX();
        host.idle(2000);
        assertTrue(horse.getX() > x);
        for (int i = 0; i < 240 && !horse.isDisposed(); i++) host.idle(1000);
        assertTrue(horse.isDisposed());
        // The pond has waves and no ice, until a hard frost stops the waves and lays the ice.
        assertTrue(waveDensity() > 0);
        assertFalse(find("ice_mc").isVisible());
        host.setWeather("{\"temperature\": -8}");
        assertEquals(0, waveDensity(), 0);
        assertTrue(find("ice_mc").isVisible());
    }
}
