/*
 * Shared color interpolator with key points at -12, -5, 0 and 5; the last one takes
 * SkyModel.TOP_OVERCAST_COLOR instead of a literal.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

public final class SunLevelToMistColor extends ColorInterpolator {
    public static final SunLevelToMistColor INSTANCE = new SunLevelToMistColor();

    private SunLevelToMistColor() {
        super(new KeyPoint[]{new KeyPoint(-12.0f, 2105376), new KeyPoint(-5.0f, 4210752), new KeyPoint(0.0f, 8421504), new KeyPoint(5.0f, SkyModel.TOP_OVERCAST_COLOR)});
    }
}
