/*
 * Numeric key values of any Number type are read as floats, so Integer and Double keys can be
 * mixed.
 */
package kit.core;

import engine.core.Interpolator;

/**
 * Piecewise linear over number keys; get gives a Float.
 */
public class FloatInterpolator extends Interpolator {
    public FloatInterpolator(KeyPoint[] points) {
        super(points);
    }

    @Override
    public Object get(float x) {
        return ((Number) super.get(x)).floatValue();
    }

    @Override
    protected Object interpolate(Object a, Object b, float t) {
        float fa = ((Number) a).floatValue();
        // Linear blend: with a 2, b 6 and t 0.25 this gives 2 + 4 × 0.25 = 3.
        return fa + (((Number) b).floatValue() - fa) * t;
    }
}
