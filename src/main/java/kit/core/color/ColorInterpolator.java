package kit.core.color;

import engine.core.Interpolator;
import kit.core.KeyPoint;
import rs.lib.mp.color.ColorUtils;

/**
 * Rgb keys mixed per channel; get gives an Integer.
 */
public class ColorInterpolator extends Interpolator {
    public ColorInterpolator(KeyPoint[] points) {
        super(points);
    }

    @Override
    protected Object interpolate(Object a, Object b, float t) {
        return ColorUtils.mix((Integer) a, (Integer) b, t);
    }
}
