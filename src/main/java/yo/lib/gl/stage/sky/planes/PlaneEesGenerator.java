/*
 * Builds a random straight flight path inside a PlaneBox for a plane to follow. The heading angle
 * in degrees comes from myAngle, which is either a fixed Float (5 by default) or a Range that is
 * sampled on each call. The path begins either on the top edge (30% of calls) or on the left or
 * right edge at a random height. It is then clipped where it would pass the box bottom, and
 * finally shifted by the box Y.
 */
package yo.lib.gl.stage.sky.planes;

import kit.core.geom.Segment;
import kit.core.util.RandomUtils;

import rs.lib.mp.Range;

public class PlaneEesGenerator {
    private PlaneBox myBox;
    /**
     * Holds either a Range, which is sampled per segment, or a Float; any other type fails the
     * Float cast in generateSegment.
     */
    private Object myAngle;

    public PlaneEesGenerator(PlaneBox box) {
        myBox = box;
        myAngle = 5f;
    }

    public Segment generateSegment() {
        float w = myBox.getWidth();
        float h = myBox.getHeight();

        float angle;
        if (myAngle instanceof Range) {
            Range range = (Range) myAngle;
            angle = RandomUtils.randomFloat(range.getStart(), range.getEnd());
        } else {
            angle = (Float)myAngle;
        }

        float x1;
        float x2;
        float y1;
        float y2;

        float k;
        // When the path heads right to left, the angle becomes 180 − angle, so 5° turns into 175°;
        // that keeps the vertical direction when x2 − x1 is negative.
        if (Math.random() < 0.3f) {
            x1 = (float) (Math.random() * w);
            if (x1 < w / 2) {
                x2 = w;
            } else {
                x2 = 0;
                angle = angle + 2 * (90 - angle);
            }
            y1 = 0;
        } else {
            if (Math.random() < 0.5f) {
                x1 = 0;
                x2 = w;
            } else {
                x1 = w;
                x2 = 0;
                angle = angle + 2 * (90 - angle);
            }
            if (Math.random() < 0.5f) {
                // This height range reserves the drop of a 5° line across the full width. The
                // other branch negates the angle, so the path climbs instead of descending.
                y1 = RandomUtils.randomFloat(0, Math.max(0, h - (float) (w * Math.tan(5 * Math.PI / 180))));
            } else {
                angle = -angle;
                y1 = RandomUtils.randomFloat((float) (w / 2 * Math.tan(5 * Math.PI / 180)), Math.max((float) (w / 2 * Math.tan(5 * Math.PI / 180)), h));
            }
        }

        k = (float) Math.tan(angle * Math.PI / 180);

        // The drop is clipped at y = h. With w=1000, h=100, angle 5° and y1=20, k≈0.0875 gives a
        // drop of 87.5, which is at least 80, so x2 = 80/0.0875 ≈ 914 and y2 = 100.
        if(k == 0) {
            y2 = y1 + k * (x2 - x1);
        } else if(k * (x2 - x1) < h - y1) {
            y2 = y1 + k * (x2 - x1);
        } else {
            x2 = x1 + (h - y1) * (1 / k);
            y2 = h;
        }

        return new Segment(x1, y1 - myBox.getY(), x2, y2 - myBox.getY());
    }

    public void setAngle(Object angle) {
        myAngle = angle;
    }
}
