/*
 * Shared float interpolator with key points 0.37 at 0 and 0.5 at both 8 and 25, built once as
 * INSTANCE.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class SunGlowScaleInterpolator extends FloatInterpolator {
    public static final SunGlowScaleInterpolator INSTANCE = new SunGlowScaleInterpolator();

    private SunGlowScaleInterpolator() {
        super(new KeyPoint[]{new KeyPoint(0.0f, 0.37f), new KeyPoint(8.0f, 0.5f), new KeyPoint(25.0f, 0.5f)});
    }
}
