package rs.lib.mp.math;

public final class MathUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private MathUtils() {
    }

    /**
     * Maps v linearly from a..b onto c..d, clamped to c..d (either may be the larger end).
     */
    public static float map(float v, float a, float b, float c, float d) {
        float result = c + (v - a) * (d - c) / (b - a);
        return Math.max(Math.min(c, d), Math.min(Math.max(c, d), result));
    }

    public static boolean isEqual(int a, int b) {
        return a == b;
    }

    /**
     * Where the time (ms) stands in a cycle of periodDays days, 0..1.
     */
    public static float timeToPhase(long timeMs, int periodDays) {
        long period = periodDays * DAY_MS;
        return (float) Math.floorMod(timeMs, period) / period;
    }
}
