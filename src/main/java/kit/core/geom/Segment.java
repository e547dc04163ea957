/*
 * Mutable line segment; the setters change the endpoint objects in place, so start and end keep
 * their identity.
 */
package kit.core.geom;

import rs.lib.mp.display.FloatPoint;

/**
 * A line segment from start to end.
 */
public class Segment {
    public final FloatPoint start;
    public final FloatPoint end;

    public Segment(float x1, float y1, float x2, float y2) {
        start = new FloatPoint(x1, y1);
        end = new FloatPoint(x2, y2);
    }

    public void setStart(float x, float y) {
        start.x = x;
        start.y = y;
    }

    public void setEnd(float x, float y) {
        end.x = x;
        end.y = y;
    }

    public float dx() {
        return end.x - start.x;
    }

    public float dy() {
        return end.y - start.y;
    }

    public float length() {
        // hypot avoids overflow when squaring large deltas.
        return (float) Math.hypot(dx(), dy());
    }

    /**
     * Direction in degrees, -180..180, 0 along +x, 90 along +y.
     */
    public float angle() {
        // atan2 takes dy first; from (0, 0) to (0, -1) the angle is -90.
        return (float) Math.toDegrees(Math.atan2(dy(), dx()));
    }
}
