/*
 * Shared float interpolator whose three key points lower the value from 1.25 at -12, through 1.0
 * at 4, to 0.75 at 9.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class MoonElevationScaleInterpolator extends FloatInterpolator {
    public static final MoonElevationScaleInterpolator INSTANCE = new MoonElevationScaleInterpolator();

    private MoonElevationScaleInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-12.0f, 1.25f), new KeyPoint(4.0f, 1.0f), new KeyPoint(9.0f, 0.75f)});
    }
}
