/*
 * Shared color interpolator built once from two fixed key points, at inputs 0 and 7; the private
 * constructor keeps INSTANCE unique.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

public final class MoonColorInterpolator extends ColorInterpolator {
    public static final MoonColorInterpolator INSTANCE = new MoonColorInterpolator();

    private MoonColorInterpolator() {
        super(new KeyPoint[]{new KeyPoint(0.0f, 16506950), new KeyPoint(7.0f, 16777215)});
    }
}
