package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.FloatPoint;

/**
 * Where the land meets the sky: a polyline in vector units, x rising (0..960).
 */
public class SkyLine {
    private final FloatPoint[] points;

    public SkyLine(FloatPoint[] vectorPoints) {
        points = vectorPoints;
    }

    /**
     * The skyline's y at vector x (the end points' y outside them).
     */
    public float getY(float x) {
        if (x <= points[0].x) {
            return points[0].y;
        }
        for (int i = 1; i < points.length; i++) {
            FloatPoint a = points[i - 1];
            FloatPoint b = points[i];
            if (x <= b.x) {
                return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
            }
        }
        return points[points.length - 1].y;
    }

    /**
     * The highest point's y.
     */
    public float getTop() {
        float top = Float.MAX_VALUE;
        for (FloatPoint p : points) {
            top = Math.min(top, p.y);
        }
        return top;
    }
}
