/*
 * Shared color interpolator built from six fixed key points at inputs -1 to 25; the last three
 * inputs, 5, 12 and 25, share one color.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

public final class SunColorInterpolator extends ColorInterpolator {
    public static final SunColorInterpolator INSTANCE = new SunColorInterpolator();

    private SunColorInterpolator() {
        super(new KeyPoint[]{new KeyPoint(-1.0f, 16777164), new KeyPoint(2.5f, 16774042), new KeyPoint(4.0f, 16775096), new KeyPoint(5.0f, 16777215), new KeyPoint(12.0f, 16777215), new KeyPoint(25.0f, 16777215)});
    }
}
