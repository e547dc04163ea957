package rs.lib.mp;

/**
 * A float Range; taken wherever a Range is.
 */
public class FloatRange extends Range {
    public FloatRange(float start, float end) {
        super(start, end);
    }
}
