package core.graphics.color;

import rs.lib.mp.color.ColorTransformUtils;

/**
 * Scratch colour transforms (see ColorTransformUtils) for one tint pass, one set per thread.
 * Callers fill one and hand it to a display object at once; the next pass overwrites it.
 */
public final class ColorTransformSource {
    public static final ThreadLocal<ColorTransformSource> instance = ThreadLocal.withInitial(ColorTransformSource::new);

    private final float[] transform = ColorTransformUtils.create();
    private final float[] lightTransform = ColorTransformUtils.create();
    private final float[] snowTransform = ColorTransformUtils.create();

    public float[] getTransform() {
        return transform;
    }

    public float[] getLightTransform() {
        return lightTransform;
    }

    public float[] getSnowTransform() {
        return snowTransform;
    }
}
