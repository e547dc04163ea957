/*
 * Shared float interpolator with key points 0 at -2, 0.8 at both 1 and 4.5, and 1.0 at 8.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class SunCrownAlphaInterpolator extends FloatInterpolator {
    public static final SunCrownAlphaInterpolator INSTANCE = new SunCrownAlphaInterpolator();

    private SunCrownAlphaInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-2.0f, 0.0f), new KeyPoint(1.0f, 0.8f), new KeyPoint(4.5f, 0.8f), new KeyPoint(8.0f, 1.0f)});
    }
}
