package app.winter.landscape;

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

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.stage.landscape.LandscapeHost;

@RunWith(RobolectricTestRunner.class)
public class WinterLandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LandscapeHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    private int litWindows() {
        DisplayObjectContainer sheet = ((BuildingLights) ((DisplayObjectContainer) host.find("village")).getChildAt(9)).windowSheet;
        int lit = 0;
        for (DisplayObject window : sheet.getChildren()) {
            if (window.isVisible()) lit++;
        }
        return lit;
    }

    @Test
    public void valleyFollowsWindTimeAndSeason() throws Exception {
        host = new LandscapeHost(folder.getRoot(), "com.yowindow.valley", LandscapeHost.time(2024, 6, 15, 13),
                "{\"temperature\": 20, \"wind\": {\"speed\": 8, \"direction\": 270}}");
        // Tilted, the birds shift with the village (1500), the left river bush stays with the land.
        float bushX = host.find("riverBushLeft").getX();
        float birdsX = host.find("birds").getX();
        host.landscape.getView().setParallaxRotation(1, 0);
        assertEquals(bushX, host.find("riverBushLeft").getX(), 0.01f);
        assertEquals(birdsX + host.landscape.getView().projectShiftAtDistance(1500).x, host.find("birds").getX(), 0.01f);
        // Summer: a flock of 15-25 sheep grazes and walks; the firs and the mill wheel move with the wind.
        DisplayObjectContainer flock = (DisplayObjectContainer) host.find("sheep");
        int sheep = flock.getChildren().size();
        assertTrue(sheep >= 15 && sheep <= 25);
        float[] xs = new float[sheep];
        for (int i = 0; i < sheep; i++) xs[i] = flock.getChildAt(i).getX();
        DisplayObject spray = host.find("firs/treeBig/spray1");
        float sprayRest = spray.getRotation();
        host.idle(6000);
        assertNotEquals(sprayRest, spray.getRotation(), 1e-4f);
        assertNotEquals(0, host.find("firs/treeBig").getRotation(), 1e-3f);
        assertNotEquals(0, host.find("windMill/wheel").getRotation(), 0.1f);
        int moved = 0;
        for (int i = 0; i < sheep; i++) if (flock.getChildAt(i).getX() != xs[i]) moved++;
        assertTrue(moved > 0);
        // Paused (the wallpaper hidden), the firs stop at once.
        host.stage.setPlay(false);
        float bent = host.find("firs/treeBig").getRotation();
        host.idle(1000);
        assertEquals(bent, host.find("firs/treeBig").getRotation(), 0);
        host.stage.setPlay(true);
        // The village lights up in the evening.
        int dayLit = litWindows();
        host.model.moment.setLocalTime(LandscapeHost.time(2024, 6, 15, 22));
        host.model.apply();
        host.idle(100);
        assertTrue(litWindows() > dayLit + 5);
        // December, in frost: no sheep, snow on the firs, the snowman half built before Christmas.
        host.model.moment.setLocalTime(LandscapeHost.time(2024, 11, 20, 12));
        host.setWeather("{\"temperature\": -5}");
        LandscapeHost.waitFor(() -> !host.landscape.isSeasonLoading() && host.find("snowman") != null
                && !((DisplayObjectContainer) host.find("snowman")).getChildren().isEmpty());
        assertEquals(0, ((DisplayObjectContainer) host.find("sheep")).getChildren().size());
        assertTrue(host.find("firs/treeBig/snow1").isVisible());
        assertTrue(host.find("firs/treeBig/garland").isVisible());
        DisplayObjectContainer snowman = (DisplayObjectContainer) ((DisplayObjectContainer) host.find("snowman")).getChildAt(0);
        assertTrue(snowman.getChildByNameOrNull("head").isVisible());
        assertFalse(snowman.getChildByNameOrNull("hat").isVisible());
    }
}
