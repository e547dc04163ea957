/*
 * Shared color interpolator that also exports the night color MoonLightInterpolator uses as its
 * first key point. Its key-point table is one of two, picked by CloudTiming.enabled.
 */
package yo.lib.gl.stage.landscape.context.light;

import kit.core.CloudTiming;
import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

public final class SunlightColorInterpolator extends ColorInterpolator {
	public static final int NIGHT_LIGHT_COLOR = 1913165;

	public static final SunlightColorInterpolator INSTANCE = new SunlightColorInterpolator();

	private SunlightColorInterpolator() {
		// The flag is read once, when INSTANCE is built at class initialization, so changing it
		// later does not swap tables. The enabled table holds one color from -12 through 1 instead
		// of a night ramp, and both tables agree from key 2 upward.
		super(CloudTiming.enabled ? new KeyPoint[] {
			new KeyPoint(-12f, 3956605),
			new KeyPoint(0f, 3956605),
			new KeyPoint(1f, 3956605),
			new KeyPoint(2f, 11303767),
			new KeyPoint(4f, 16439769),
			new KeyPoint(7f, 16777215),
			new KeyPoint(25f, 16777215)
		} : new KeyPoint[] {
			new KeyPoint(-10, NIGHT_LIGHT_COLOR),
			new KeyPoint(-5, 5651755),
			new KeyPoint(-3, 9529160),
			new KeyPoint(2, 11303767),
			new KeyPoint(4, 16439769),
			new KeyPoint(7, 16777215),
			new KeyPoint(25, 16777215)
		});
	}
}
