package rs.lib.mp.engine.gl;

/**
 * Texture coordinate mapping: clamping, wrapping and quantizing.
 */
public final class TexCoords {
    public static final TexCoords MAPPER = new TexCoords();

    private TexCoords() {
    }

    public float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * v wrapped into 0..period (repeat addressing).
     */
    public float wrap(float v, float period) {
        float r = v % period;
        return r < 0 ? r + period : r;
    }

    /**
     * v to the nearest whole step.
     */
    public float quantize(float v) {
        return Math.round(v);
    }
}
