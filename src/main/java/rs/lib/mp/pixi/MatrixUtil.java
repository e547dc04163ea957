package rs.lib.mp.pixi;

/**
 * 4x4 matrices as float[16] in GL's column-major order.
 */
public final class MatrixUtil {
    private MatrixUtil() {
    }

    public static float[] create() {
        return new float[16];
    }

    public static float[] createIdentity() {
        float[] m = new float[16];
        m[0] = 1;
        m[5] = 1;
        m[10] = 1;
        m[15] = 1;
        return m;
    }
}
