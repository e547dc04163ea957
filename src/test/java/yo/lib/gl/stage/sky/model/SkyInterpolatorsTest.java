package yo.lib.gl.stage.sky.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;

import org.junit.Test;

import kit.core.color.gradient.CoverGradientStop;

public class SkyInterpolatorsTest {

    @SuppressWarnings("unchecked")
    private static ArrayList<CoverGradientStop> sky(float sunLevel) {
        return (ArrayList<CoverGradientStop>) SunLevelToSkyGradientInterpolator.INSTANCE.getCopy(sunLevel);
    }

    @Test
    public void skyGradientBetweenTwoSunLevelsPairsStopsByIndex() {
        // Halfway between the 3-stop gradient at 3 and the 2-stop one at 6: three stops, the last
        // one blending the 3-stop gradient's last stop with the 2-stop gradient's last.
        ArrayList<CoverGradientStop> g = sky(4.5f);
        assertEquals(3, g.size());
        assertEquals(0x2764A5, g.get(0).color);
        assertEquals(0f, g.get(0).position, 0f);
        assertEquals(0xBEAB93, g.get(1).color);
        assertEquals(255f, g.get(1).position, 0f);
        assertEquals(0xBEAB93, g.get(2).color);
        assertEquals(1f, g.get(2).alpha, 0f);

        // Past the keys the end gradients hold, and every call gives a copy of its own.
        g.get(0).color = 0;
        assertEquals(0x2764A5, sky(4.5f).get(0).color);
        assertEquals(0x90D8FF, sky(40f).get(1).color);
        assertNotSame(sky(40f).get(0), sky(40f).get(0));
    }

    @Test
    public void airColorFollowsTheSkyGradientBottom() {
        assertEquals(0xF59363, SunLevelToAirColorInterpolator.INSTANCE.get(3f));
        assertEquals(0xBEAB93, SunLevelToAirColorInterpolator.INSTANCE.get(4.5f));
        assertEquals(0x1964, SunLevelToAirColorInterpolator.INSTANCE.get(-30f));
    }

    @Test
    public void colourAndFloatKeysInterpolateAndClamp() {
        // Per channel: 0xFFFFCC and 0xFFF29A halfway.
        assertEquals(0xFFF9B3, SunColorInterpolator.INSTANCE.get(0.75f));
        assertEquals(0xFFFFCC, SunColorInterpolator.INSTANCE.get(-10f));
        assertEquals(0xFFFFFF, SunColorInterpolator.INSTANCE.get(40f));
        assertEquals(1.125f, (Float) MoonElevationScaleInterpolator.INSTANCE.get(-4f), 1e-6f);
        assertEquals(0.75f, (Float) MoonElevationScaleInterpolator.INSTANCE.get(20f), 0f);
        // Integer keys still give a Float.
        assertEquals(0.5f, (Float) SunAlphaInterpolator.INSTANCE.get(-3f), 1e-6f);
    }
}
