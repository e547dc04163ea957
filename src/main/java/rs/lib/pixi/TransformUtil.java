package rs.lib.pixi;

/**
 * Display transforms (3x3 row-major {a, c, tx, b, d, ty, 0, 0, 1}) as GL 4x4 matrices.
 */
public final class TransformUtil {
    private TransformUtil() {
    }

    /**
     * Writes the transform into out, a column-major 4x4 matrix.
     */
    public static float[] toMatrix4(float[] t, float[] out) {
        java.util.Arrays.fill(out, 0);
        out[0] = t[0];
        out[1] = t[3];
        out[4] = t[1];
        out[5] = t[4];
        out[10] = 1;
        out[12] = t[2];
        out[13] = t[5];
        out[15] = 1;
        return out;
    }
}
