/*
 * Shared float interpolator with two key points: value 0 at input -4 and 1 at input -2.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class SunAlphaInterpolator extends FloatInterpolator {
    public static final SunAlphaInterpolator INSTANCE = new SunAlphaInterpolator();

    private SunAlphaInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-4.0f, 0), new KeyPoint(-2.0f, 1)});
    }
}
