/*
 * Closed polygon stored as alternating x, y values; the last vertex joins back to the first.
 */
package kit.core.geom;

import rs.lib.mp.display.FloatRect;

/**
 * A closed polygon from x, y pairs.
 */
public class Outline {
    private final double[] coords;

    public Outline(double[] coords) {
        this.coords = coords;
    }

    public FloatRect getBounds() {
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        // An odd trailing value is skipped.
        for (int i = 0; i + 1 < coords.length; i += 2) {
            minX = Math.min(minX, coords[i]);
            maxX = Math.max(maxX, coords[i]);
            minY = Math.min(minY, coords[i + 1]);
            maxY = Math.max(maxY, coords[i + 1]);
        }
        return new FloatRect((float) minX, (float) minY, (float) (maxX - minX), (float) (maxY - minY));
    }

    /**
     * Even-odd rule: a ray to the right crosses the edges an odd number of times.
     */
    public boolean contains(float x, float y) {
        boolean inside = false;
        int n = coords.length / 2;
        // j starts at the last vertex and trails i, so every edge, the closing one included, is
        // tested once.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = coords[2 * i], yi = coords[2 * i + 1];
            double xj = coords[2 * j], yj = coords[2 * j + 1];
            // An edge counts only when it straddles the ray's y, which also keeps yj - yi
            // non-zero, and crosses it right of the point.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
