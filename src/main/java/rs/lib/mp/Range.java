/*
 * An immutable pair of float bounds; nothing orders them, so start may exceed end.
 */
package rs.lib.mp;

/**
 * A span of numbers from start to end.
 */
public class Range {
    private final float start;
    private final float end;

    public Range(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // For example, new Range(1, 2) prints as [1.0, 2.0].
        return "[" + start + ", " + end + "]";
    }
}
