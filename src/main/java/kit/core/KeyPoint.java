package kit.core;

/**
 * One key of an Interpolator: the value at x.
 */
public class KeyPoint {
    public final float x;
    public final Object value;

    public KeyPoint(float x, Object value) {
        this.x = x;
        this.value = value;
    }
}
