package yo.lib.gl.stage.landscape;

/**
 * A point of a landscape in vector units; z is its distance.
 */
public class LandscapePoint {
    public float x;
    public float y;
    public float z;

    public LandscapePoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
