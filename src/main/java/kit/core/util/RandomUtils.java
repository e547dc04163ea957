/*
 * Helpers drawing from ThreadLocalRandom, so each thread uses its own generator.
 */
package kit.core.util;

import java.util.concurrent.ThreadLocalRandom;

import rs.lib.mp.Range;

public final class RandomUtils {
    private RandomUtils() {
    }

    /**
     * Uniform in [a, b).
     */
    public static float randomFloat(float a, float b) {
        // Scales nextFloat's [0, 1) onto the span; 2..4 with 0.5 gives 3.
        return a + (b - a) * ThreadLocalRandom.current().nextFloat();
    }

    public static float randomFloat(Range range) {
        return randomFloat(range.getStart(), range.getEnd());
    }

    /**
     * Uniform in a..b, both included.
     */
    public static int randomInt(int a, int b) {
        // Adding 1 makes b reachable: 3..5 gives 3 + nextInt(3).
        return a + ThreadLocalRandom.current().nextInt(b - a + 1);
    }

    public static int randomIndex(Object[] array) {
        return ThreadLocalRandom.current().nextInt(array.length);
    }

    public static <T> T pick(T[] array) {
        return array[randomIndex(array)];
    }
}
