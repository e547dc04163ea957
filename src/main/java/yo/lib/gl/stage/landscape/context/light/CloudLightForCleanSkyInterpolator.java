/*
 * Holds one shared color interpolator built from four key points keyed from -10 to 25. Keys 8 and
 * 25 both carry the same color.
 */
package yo.lib.gl.stage.landscape.context.light;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

/**
 * Not clouded sky in day makes extra cloud light
 */
public final class CloudLightForCleanSkyInterpolator extends ColorInterpolator {
	public static final CloudLightForCleanSkyInterpolator INSTANCE = new CloudLightForCleanSkyInterpolator();

	/**
	 * The constructor is private, so INSTANCE, created once at class initialization, is the only
	 * object.
	 */
	private CloudLightForCleanSkyInterpolator() {
		super(new KeyPoint[] {
			new KeyPoint(-10, 1519200),
			new KeyPoint(5, 16439769),
			new KeyPoint(8, 16777215),
			new KeyPoint(25, 16777215)
		});
	}
}
