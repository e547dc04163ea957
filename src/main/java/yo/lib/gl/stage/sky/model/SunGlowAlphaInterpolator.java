/*
 * Shared float interpolator with key points 0 at -1, 0.8 at 0 and 1.0 at 25, built once as
 * INSTANCE.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class SunGlowAlphaInterpolator extends FloatInterpolator {
    public static final SunGlowAlphaInterpolator INSTANCE = new SunGlowAlphaInterpolator();

    private SunGlowAlphaInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-1.0f, 0.0f), new KeyPoint(0.0f, 0.8f), new KeyPoint(25.0f, 1.0f)});
    }
}
