package engine.core;

/**
 * Perspective of a flat ground seen from an eye: a world z is a distance from the eye (in the
 * land's pixels, the same measure as a landscape point's distance times the vector scale); an
 * object at z shows at scale focalLength / z, and a point of the ground at z shows at the row
 * horizonY + k / z of its container. The frustum fixes horizonY and k by two ground rows and
 * their distances. While enabled, actors stand on that ground (their world y is a height over
 * it, negative up); while disabled, their world y is their row.
 */
public class Projector {
    private float horizonY;
    private float k;
    private float focalLength = 1;
    private boolean enabled = true;

    /**
     * The ground row y1 lies at distance z1, the row y2 at distance z2.
     */
    public void setFrustum(float y1, float z1, float y2, float z2) {
        k = (y2 - y1) / (1 / z2 - 1 / z1);
        horizonY = y1 - k / z1;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The distance of the ground at row y (below the horizon).
     */
    public float project(float y) {
        return k / (y - horizonY);
    }

    /**
     * The row of the ground at distance z.
     */
    public float groundY(float z) {
        return horizonY + k / z;
    }

    /**
     * The scale of an object at distance z.
     */
    public float getScale(float z) {
        return focalLength / z;
    }

    /**
     * The world z of a landscape distance z: the same distance, as both are measured from the eye.
     */
    public float toWorldZ(float z) {
        return z;
    }
}
