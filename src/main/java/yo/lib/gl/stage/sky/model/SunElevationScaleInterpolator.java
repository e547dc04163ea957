/*
 * Shared float interpolator with key points 1.25 at -12, 1.1666666 at 4 and 0.5 at 9; the private
 * constructor keeps INSTANCE unique.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class SunElevationScaleInterpolator extends FloatInterpolator {
    public static final SunElevationScaleInterpolator INSTANCE = new SunElevationScaleInterpolator();

    private SunElevationScaleInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-12.0f, 1.25f), new KeyPoint(4.0f, 1.1666666f), new KeyPoint(9.0f, 0.5f)});
    }
}
