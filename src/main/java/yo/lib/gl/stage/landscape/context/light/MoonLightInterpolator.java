/*
 * Shared two-point color interpolator. Key 0 reuses the sunlight interpolator's night color, so
 * both agree at that key, and key 20 sets a second color.
 */
package yo.lib.gl.stage.landscape.context.light;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

public final class MoonLightInterpolator extends ColorInterpolator {
	public static final MoonLightInterpolator INSTANCE = new MoonLightInterpolator();

	private MoonLightInterpolator() {
		super(new KeyPoint[] {
			new KeyPoint(0, SunlightColorInterpolator.NIGHT_LIGHT_COLOR),
			new KeyPoint(20, 2507111)
		});
	}
}
