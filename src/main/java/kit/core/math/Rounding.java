/*
 * Rounds float to nearest int, halves upward: round(-2.5f) is -2.
 */
package kit.core.math;

public final class Rounding {
    private Rounding() {
    }

    public static int round(float v) {
        return Math.round(v);
    }
}
