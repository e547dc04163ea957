/*
 * Loads the seaside landscape through SeaHost at a chosen date, hour and weather, then checks what
 * it shows: cutters counted over the cutter layers, the beacon light found among the content
 * children, the egg, the mast swing, and the sea's waves and color. Weather changes go through
 * setWeather, which idles past a minute, so every check after it sees the rewritten file.
 */
package seaside.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.time.MomentUtil;
import yo.lib.gl.effects.beaconLight.BeaconLight;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.water.animated.WaveSheet;
import yo.lib.gl.stage.landscape.parts.AnimatedWaterPart;

/**
 * Job L3: the seaside by id, and its reactions to temperature, night and wind.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasideLandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new host for each test: setUp builds it on a fresh temporary server folder and tearDown
     * disposes it.
     */
    private SeaHost host;

    @Before
    public void setUp() throws Exception {
        host = new SeaHost(folder.newFolder("server"));
    }

    @After
    public void tearDown() {
        host.dispose();
    }

    private SeasideLandscape show(int month, int day, int hour, String weather) throws Exception {
        // The local time is dateToTime for the date plus hour × HOUR_MS; for hour 13 that adds 13
        // × HOUR_MS.
        SeasideLandscape l = (SeasideLandscape) host.load("com.yowindow.seaside", MomentUtil.dateToTime(2024, month, day) + hour * MomentUtil.HOUR_MS, weather);
        host.show(l);
        return l;
    }

    private static int cutters(SeasideLandscape l) {
        int n = 0;
        // Sums the children over every cutter layer, so cutters on different layers all count.
        for (DisplayObjectContainer layer : l.extraPart.getCutterLayers()) {
            n += layer.getChildren().size();
        }
        return n;
    }

    private static BeaconLight beam(SeasideLandscape l) {
        for (DisplayObject d : SeaHost.content(l).getChildren()) {
            if (d instanceof BeaconLight) {
                return (BeaconLight) d;
            }
        }
        // Null means there is no BeaconLight among the content children, which the warm-day test
        // expects.
        return null;
    }

    @Test
    public void warmDayCuttersSailMastsAndSeaFollowTheWind() throws Exception {
        // Set before show, because load reads it while building the stage.
        host.eggHunt = true;
        SeasideLandscape l = show(6, 10, 13, "{\"temperature\": 20, \"wind\": {\"speed\": 10, \"direction\": 90}}");
        assertEquals(2, cutters(l));
        assertNull(beam(l));
        DisplayObjectContainer ground = (DisplayObjectContainer) ((DisplayObjectContainer) SeaHost.content(l).getChildByNameOrNull("frontLand_mc")).getChildByNameOrNull("ground_mc");
        assertTrue(ground.getChildAt(0) instanceof EggActor && ground.getChildAt(0).isVisible());
        DisplayObject mast = ((DisplayObjectContainer) SeaHost.content(l).getChildByNameOrNull("masts_mc")).getChildAt(0);
        host.idle(1000);
        // Measured after a second of play, so the wind of speed 10 has had time to swing the mast.
        float swing = Math.abs(mast.getRotation());
        assertTrue(swing > 0);
        // The sea is taken as the third child of the land's first child; the cast fails if that
        // order changes.
        AnimatedWaterPart sea = (AnimatedWaterPart) l.getView().land.getChildren().get(0).getChildren().get(2);
        WaveSheet waves = sea.getWater().getWaveSheet();
        float windyDensity = waves.getDensity();
        int windyColor = sea.getWater().getColorSheet().getColor();

        host.setWeather("{\"temperature\": 20, \"wind\": {\"speed\": 1, \"direction\": 90}}");
        assertTrue(waves.getDensity() < windyDensity);
        assertNotEquals(windyColor, sea.getWater().getColorSheet().getColor());
        // Taken right after the weather change and compared with the value a second later at zero
        // tolerance, so the mast must not move at all in the light wind.
        float still = mast.getRotation();
        host.idle(1000);
        assertEquals(still, mast.getRotation(), 0);
    }

    @Test
    public void frostyNightBeamTurnsAndNoCutters() throws Exception {
        SeasideLandscape l = show(0, 10, 23, "{\"temperature\": -3, \"wind\": {\"speed\": 1}}");
        assertEquals(0, cutters(l));
        BeaconLight beam = beam(l);
        float angle = beam.getAngle();
        host.idle(1000);
        // The beam angle must change by more than 0.01 within one second.
        assertNotEquals(angle, beam.getAngle(), 0.01f);
        // Spawning is reconsidered when the landscape plays again (the wallpaper shown again).
        host.setWeather("{\"temperature\": 5, \"wind\": {\"speed\": 1}}");
        host.stage.setPlay(false);
        host.stage.setPlay(true);
        // One comes within 30 s; a fast one may sail off again before the next, so look each second.
        for (int i = 0; i < 31 && cutters(l) == 0; i++) {
            host.idle(1000);
        }
        assertTrue(cutters(l) > 0);
    }
}
