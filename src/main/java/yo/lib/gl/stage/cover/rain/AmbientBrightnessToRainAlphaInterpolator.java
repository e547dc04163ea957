package yo.lib.gl.stage.cover.rain;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;

/**
 * Rain alpha by the brightness (0..1) of the ambient light: the darker, the fainter the drops.
 */
public final class AmbientBrightnessToRainAlphaInterpolator extends FloatInterpolator {
    public static final AmbientBrightnessToRainAlphaInterpolator instance = new AmbientBrightnessToRainAlphaInterpolator();

    private AmbientBrightnessToRainAlphaInterpolator() {
        super(new KeyPoint[]{new KeyPoint(0f, 0.3f), new KeyPoint(0.5f, 0.7f), new KeyPoint(1f, 1f)});
    }
}
