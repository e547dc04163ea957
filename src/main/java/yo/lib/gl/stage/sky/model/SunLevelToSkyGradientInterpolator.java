/*
 * Shared gradient interpolator whose input comes from
 * SunLevelToSkyGradientBuilder.INSTANCE.createInput() when the class initializes; only INSTANCE
 * can exist.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.color.gradient.GradientInterpolator;

public final class SunLevelToSkyGradientInterpolator extends GradientInterpolator {
    public static final SunLevelToSkyGradientInterpolator INSTANCE = new SunLevelToSkyGradientInterpolator();

    private SunLevelToSkyGradientInterpolator() {
        super(SunLevelToSkyGradientBuilder.INSTANCE.createInput());
    }
}
