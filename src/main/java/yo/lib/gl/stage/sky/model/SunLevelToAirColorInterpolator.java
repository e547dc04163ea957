/*
 * Shared color interpolator whose key points come from Builder.INSTANCE.createInput() when the
 * class initializes, instead of an inline list.
 */
package yo.lib.gl.stage.sky.model;

import kit.core.color.ColorInterpolator;

public final class SunLevelToAirColorInterpolator extends ColorInterpolator {
    public static final SunLevelToAirColorInterpolator INSTANCE = new SunLevelToAirColorInterpolator();

    private SunLevelToAirColorInterpolator() {
        super(Builder.INSTANCE.createInput());
    }
}
