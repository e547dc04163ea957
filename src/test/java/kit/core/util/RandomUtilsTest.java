/*
 * Draws 2000 samples to check that randomFloat stays in the half-open range [2, 5) and randomInt
 * in the closed range [1, 5], and that both ends of the int range turn up.
 */
package kit.core.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.lib.mp.FloatRange;
import rs.lib.mp.Range;

public class RandomUtilsTest {

    @Test
    public void staysWithinRanges() {
        Range range = new FloatRange(2f, 5f);
        boolean low = false, high = false;
        for (int i = 0; i < 2000; i++) {
            float f = RandomUtils.randomFloat(range);
            assertTrue(f >= 2f && f < 5f);
            int n = RandomUtils.randomInt(1, 5);
            assertTrue(n >= 1 && n <= 5);
            low |= n == 1;
            high |= n == 5;
        }
        assertTrue("both ends of randomInt are reached", low && high);
    }
}
