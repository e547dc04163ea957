package rs.lib.mp.gl.shader;

/**
 * The wind shift of a wave texture as a shader vec4 (x, y, 0, 0).
 */
public class WindOffset {
    private final float[] vector = new float[4];

    public float[] toFloatArray() {
        return vector;
    }
}
