package app.bridge;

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
import yo.lib.gl.effects.water.animated.AnimatedWater;
import yo.lib.gl.stage.landscape.LandscapeHost;

@RunWith(RobolectricTestRunner.class)
public class BridgeLandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LandscapeHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    private float waveDensity() {
        return ((AnimatedWater) host.find("water_mc/waterPart_mc/water_mc")).getWaveSheet().getDensity();
    }

    @Test
    public void pondHorsesAndGustyWind() throws Exception {
        host = new LandscapeHost(folder.getRoot(), "com.yowindow.oriental", LandscapeHost.time(2024, 5, 21, 12),
                "{\"temperature\": 15, \"wind\": {\"speed\": 6, \"direction\": 270}}");
        // Flowers and forest-edge trees bend with the gusty wind.
        DisplayObject flower = ((DisplayObjectContainer) host.find("flowers/land/group1")).getChildAt(0);
        DisplayObject tree = host.find("forestEdge_mc/tree1");
        host.idle(3000);
        assertNotEquals(0, flower.getRotation(), 1e-3f);
        assertNotEquals(0, tree.getRotation(), 1e-3f);
        // A horse (or a cow) walks in from the left, grazes, walks about and leaves again.
        DisplayObjectContainer horses = (DisplayObjectContainer) host.find("horse_mc");
        assertEquals(1, horses.getChildren().size());
        DisplayObject horse = horses.getChildAt(0);
        float x = horse.getX();
        host.idle(2000);
        assertTrue(horse.getX() > x);
        for (int i = 0; i < 240 && !horse.isDisposed(); i++) host.idle(1000);
        assertTrue(horse.isDisposed());
        // The pond has waves and no ice, until a hard frost stops the waves and lays the ice.
        assertTrue(waveDensity() > 0);
        assertFalse(host.find("ice_mc").isVisible());
        host.setWeather("{\"temperature\": -8}");
        assertEquals(0, waveDensity(), 0);
        assertTrue(host.find("ice_mc").isVisible());
    }
}
