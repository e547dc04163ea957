package rs.lib.mp;

/**
 * Actor directions: 1 is left, 2 is right.
 */
public final class DirectionUtil {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private DirectionUtil() {
    }

    /**
     * The x sign of a direction: -1 left, 1 right, 0 otherwise.
     */
    public static int toSign(int direction) {
        return direction == RIGHT ? 1 : direction == LEFT ? -1 : 0;
    }
}
