/*
 * Shared float interpolator that gives brightness values from six key points between -12 and 10.
 * The values rise with the key, from 0.18 to 1.0.
 */
package yo.lib.gl.stage.landscape.context.light;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

public final class OvercastSheetBrightnessInterpolator extends FloatInterpolator {
	public static final OvercastSheetBrightnessInterpolator INSTANCE = new OvercastSheetBrightnessInterpolator();

	private static final float SCALE = 0.6f;

	private OvercastSheetBrightnessInterpolator() {
		super (new KeyPoint[]{
			new KeyPoint(-12, 0.18f),
			new KeyPoint(-5, 0.20400001f),
			new KeyPoint(-3, 0.342f),
			new KeyPoint(2, 0.54f),
			new KeyPoint(5, 0.9f),
			new KeyPoint(10, 1.0f)
		});
	}
}
