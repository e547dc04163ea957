/*
 * A three-float vector that can be copied from another, scaled to unit length, projected to a Vec2
 * or multiplied by a 3x3 matrix.
 */
package rs.lib.mp.engine.gl;

/**
 * A mutable 3D vector.
 */
public class Vec3 {
    private float x;
    private float y;
    private float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void set(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero vector is left as is rather than divided by zero; (3,0,4) has length 5 and
        // becomes (0.6,0,0.8).
        if (length == 0) return;
        x /= length;
        y /= length;
        z /= length;
    }

    /**
     * Drops z.
     */
    public Vec2 toVec2() {
        return new Vec2(x, y);
    }

    /**
     * This vector turned by the 3x3 matrix m (row-major), as a new vector.
     */
    public Vec3 transform(float[] m) {
        return new Vec3(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z);
    }
}
