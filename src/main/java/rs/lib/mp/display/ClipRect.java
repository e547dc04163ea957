package rs.lib.mp.display;

/**
 * A rectangle that limits drawing of a container's children, in its coordinates.
 */
public class ClipRect extends FloatRect {
}
