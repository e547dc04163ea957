package rs.lib.mp.color;

/**
 * Colour transforms are float[8]: {mulR, mulG, mulB, alpha, addR, addG, addB, 0}, the layout
 * LandscapeContext.findColorTransform fills. A colour c becomes c * mul + add.
 */
public final class ColorTransformUtils {
    private ColorTransformUtils() {
    }

    /**
     * A new identity transform.
     */
    public static float[] create() {
        return new float[]{1, 1, 1, 1, 0, 0, 0, 0};
    }

    public static void copy(float[] source, float[] target) {
        System.arraycopy(source, 0, target, 0, 8);
    }

    public static void setColor(float[] v, int rgb) {
        setColor(v, rgb, 1f);
    }

    /**
     * Multiplies by rgb at the given alpha, adds nothing.
     */
    public static void setColor(float[] v, int rgb, float alpha) {
        rgbToVector(v, rgb, alpha);
        v[4] = 0;
        v[5] = 0;
        v[6] = 0;
        v[7] = 0;
    }

    /**
     * Fills the first four entries: rgb as 0..1 channels, then alpha.
     */
    public static void rgbToVector(float[] v, int rgb, float alpha) {
        v[0] = (0xff & (rgb >> 16)) / 255f;
        v[1] = (0xff & (rgb >> 8)) / 255f;
        v[2] = (0xff & rgb) / 255f;
        v[3] = alpha;
    }

    public static void toRgbArray(float[] out, int rgb) {
        out[0] = (0xff & (rgb >> 16)) / 255f;
        out[1] = (0xff & (rgb >> 8)) / 255f;
        out[2] = (0xff & rgb) / 255f;
    }

    /**
     * Blends toward rgb by amount 0..1, keeping alpha: amount 1 paints the object rgb.
     */
    public static void tint(float[] v, int rgb, float amount) {
        float k = 1 - amount;
        v[0] = k;
        v[1] = k;
        v[2] = k;
        v[3] = 1;
        v[4] = amount * (0xff & (rgb >> 16)) / 255f;
        v[5] = amount * (0xff & (rgb >> 8)) / 255f;
        v[6] = amount * (0xff & rgb) / 255f;
        v[7] = 0;
    }

    /**
     * out = a, then b applied to its result (out may be a or b).
     */
    public static void concat(float[] a, float[] b, float[] out) {
        for (int i = 0; i < 3; i++) {
            float add = a[i + 4] * b[i] + b[i + 4];
            out[i] = a[i] * b[i];
            out[i + 4] = add;
        }
        out[3] = a[3] * b[3];
        out[7] = 0;
    }

    /**
     * Fades the whole transformed colour, add part included.
     */
    public static void multiplyAlpha(float[] v, float alpha) {
        for (int i = 0; i < 7; i++) {
            v[i] *= alpha;
        }
    }

    /**
     * The light colour scaled by what the argb cover leaves visible, the cover colour by its alpha,
     * all at the object alpha.
     */
    public static void computeTransform(float[] v, int light, int cover, float alpha) {
        float d = (0xff & (cover >>> 24)) / 255f * alpha;
        float f = (1 - d) * alpha / 255f;
        v[0] = f * (0xff & (light >> 16));
        v[1] = f * (0xff & (light >> 8));
        v[2] = f * (0xff & light);
        v[3] = alpha;
        float df = d / 255f;
        v[4] = df * (0xff & (cover >> 16));
        v[5] = df * (0xff & (cover >> 8));
        v[6] = df * (0xff & cover);
        v[7] = 0;
    }

    /**
     * Light spread 0..1: how much of the light colour reaches the object (the rest is white).
     */
    public static void applyLightAndMist(float[] v, int light, int mist, float spread) {
        computeTransform(v, ColorUtils.mix(0xffffff, light, spread), mist, 1f);
    }

    /**
     * coverK 0..1 scales the cover's alpha, so 0 leaves the light alone.
     */
    public static void applyLightAndCover(float[] v, int light, int cover, float coverK) {
        int alpha = Math.round((0xff & (cover >>> 24)) * coverK);
        computeTransform(v, light, alpha << 24 | (cover & 0xffffff), 1f);
    }
}
