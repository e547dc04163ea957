package engine.core;

import kit.core.KeyPoint;

/**
 * Maps x to a value through keys in ascending x. Outside the keys the first or last value holds.
 * Between two keys the base class keeps the lower key's value (a step); subclasses blend.
 */
public class Interpolator {
    public final float[] xVector;
    public final Object[] yVector;

    public Interpolator(KeyPoint[] points) {
        int n = points.length;
        xVector = new float[n];
        yVector = new Object[n];
        for (int i = 0; i < n; i++) {
            xVector[i] = points[i].x;
            yVector[i] = points[i].value;
        }
    }

    public Object get(float x) {
        int last = xVector.length - 1;
        if (x <= xVector[0]) return yVector[0];
        if (x >= xVector[last]) return yVector[last];
        int i = 0;
        while (x >= xVector[i + 1]) i++;
        float t = (x - xVector[i]) / (xVector[i + 1] - xVector[i]);
        return interpolate(yVector[i], yVector[i + 1], t);
    }

    protected Object interpolate(Object a, Object b, float t) {
        return a;
    }
}
